// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.palette;

import java.awt.Color;

public final class PaletteTools {
    public static final Color BORDER_COLOR = new Color(180, 180, 180);

    private PaletteTools() {
    }
}
