// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.icon;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

/** A ClcIcon around a plain Swing icon. */
public class SimpleClcIcon implements ClcIcon {
    private final Icon icon;

    public SimpleClcIcon(Icon icon) {
        this.icon = icon == null ? EmptyIcon.getInstance() : icon;
    }

    public Icon getIcon() {
        return icon;
    }

    @Override
    public ImageIcon deriveIconVariant(ClcIconSize size, ClcIconType type) {
        int px = size.getPixels();
        BufferedImage img = new BufferedImage(px, px, BufferedImage.TYPE_INT_ARGB);
        if (getIconWidth() > 0 && getIconHeight() > 0) {
            BufferedImage src = new BufferedImage(getIconWidth(), getIconHeight(), BufferedImage.TYPE_INT_ARGB);
            Graphics g = src.createGraphics();
            paintIcon(null, g, 0, 0);
            g.dispose();
            Graphics g2 = img.createGraphics();
            g2.drawImage(src.getScaledInstance(px, px, Image.SCALE_SMOOTH), 0, 0, null);
            g2.dispose();
        }
        Image result = type == ClcIconType.DISABLED ? GrayFilter.createDisabledImage(img) : img;
        return new ImageIcon(result);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        icon.paintIcon(c, g, x, y);
    }

    @Override
    public int getIconWidth() {
        return icon.getIconWidth();
    }

    @Override
    public int getIconHeight() {
        return icon.getIconHeight();
    }
}
