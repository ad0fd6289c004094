// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.graphics;

import java.awt.Component;
import java.awt.Graphics;
import javax.swing.Icon;

public final class OverlayIconBuilder {
    private OverlayIconBuilder() {
    }

    /** The base icon with the overlay drawn over its lower right corner. */
    public static Icon createOverlayIcon(Icon base, Icon overlay) {
        return new Icon() {
            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
                base.paintIcon(c, g, x, y);
                if (overlay != null) {
                    overlay.paintIcon(c, g, x + base.getIconWidth() - overlay.getIconWidth(), y + base.getIconHeight() - overlay.getIconHeight());
                }
            }

            @Override
            public int getIconWidth() {
                return base.getIconWidth();
            }

            @Override
            public int getIconHeight() {
                return base.getIconHeight();
            }
        };
    }
}
