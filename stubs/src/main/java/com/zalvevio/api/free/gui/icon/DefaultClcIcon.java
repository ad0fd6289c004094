// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.icon;

import javax.swing.ImageIcon;
import java.net.URL;

/** An icon named by its path in the host's icon set; blank where the image is not on the class path. */
public class DefaultClcIcon extends SimpleClcIcon {
    private final String name;

    public DefaultClcIcon(String name) {
        super(load(name));
        this.name = name;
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
