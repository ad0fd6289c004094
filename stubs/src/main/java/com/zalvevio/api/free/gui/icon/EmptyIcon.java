// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.icon;

import javax.swing.ImageIcon;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

/** A blank 16x16 icon. */
public class EmptyIcon implements ClcIcon {
    private static final EmptyIcon INSTANCE = new EmptyIcon();

    public static EmptyIcon getInstance() {
        return INSTANCE;
    }

    @Override
    public ImageIcon deriveIconVariant(ClcIconSize size, ClcIconType type) {
        return new ImageIcon(new BufferedImage(size.getPixels(), size.getPixels(), BufferedImage.TYPE_INT_ARGB));
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
    }

    @Override
    public int getIconWidth() {
        return 16;
    }

    @Override
    public int getIconHeight() {
        return 16;
    }
}
