// Stand-in for the absent workbench host.
package com.zalvevio.api.base.tools;

import java.awt.Color;

public final class ColorTools {
    public static final Color LIGHT_BLUE = new Color(200, 220, 255);

    private static final Color[] NEON = {
        new Color(255, 20, 147), new Color(57, 255, 20), new Color(0, 191, 255), new Color(255, 255, 0),
        new Color(255, 95, 31), new Color(188, 19, 254), new Color(0, 255, 255), new Color(255, 0, 0)
    };

    private ColorTools() {
    }

    /** Bright colours, in turn by index. */
    public static Color getNeonColor(int index) {
        return NEON[Math.floorMod(index, NEON.length)];
    }

    /** The colour at half its opacity. */
    public static Color getMoreTransparent(Color c) {
        return new Color(c.getRed(), c.getGreen(), c.getBlue(), c.getAlpha() / 2);
    }

    public static Color getDarker(Color c) {
        return new Color(c.darker().getRed(), c.darker().getGreen(), c.darker().getBlue(), c.getAlpha());
    }
}
