// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util;

import java.awt.image.BufferedImage;
import java.net.URL;

import javax.swing.ImageIcon;

public final class IOUtil {
    private IOUtil() {
    }

    /** The icon from the class path (under "icons/" or as given); a blank 16 x 16 image when absent. */
    public static ImageIcon getIcon(String path) {
        ClassLoader cl = IOUtil.class.getClassLoader();
        URL url = cl.getResource("icons/" + path);
        if (url == null) {
            url = cl.getResource(path);
        }
        return url != null ? new ImageIcon(url) : new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
    }
}
