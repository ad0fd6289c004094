// Stand-in for the absent workbench host.
package com.zalvevio.api.base.icon;

import com.zalvevio.api.base.util.IOUtil;

import javax.swing.Icon;

public final class IconLoader {
    private IconLoader() {
    }

    /** The icon from the class path; a blank image when absent. */
    public static Icon loadIcon(String path) {
        return IOUtil.getIcon(path);
    }
}
