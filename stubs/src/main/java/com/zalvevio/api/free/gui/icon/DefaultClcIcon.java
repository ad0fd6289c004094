// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.icon;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import java.awt.Component;
import java.awt.Graphics;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** An icon named by its path in the host's icon set; blank where the image is not on the class path. */
public class DefaultClcIcon extends SimpleClcIcon {
    private final String name;
    private final List<Icon> overlays = new ArrayList<>();

    public DefaultClcIcon(String name) {
        super(load(name));
        this.name = name;
    }

    /** A copy of another icon (to which overlays can then be added). */
    public DefaultClcIcon(ClcIcon icon) {
        super(icon);
        this.name = String.valueOf(icon);
    }

    /** Draws the given icon over this one. */
    public void addOverLayIcon(ClcIcon overlay) {
        overlays.add(overlay);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        super.paintIcon(c, g, x, y);
        for (Icon overlay : overlays) {
            overlay.paintIcon(c, g, x, y);
        }
    }

    private static ImageIcon load(String name) {
        if (name == null) {
            return null;
        }
        URL url = DefaultClcIcon.class.getResource("/icons/" + name + "_16_n_p.png");
        if (url == null) {
            url = DefaultClcIcon.class.getResource("/icons/" + name + ".png");
        }
        return url == null ? null : new ImageIcon(url);
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
