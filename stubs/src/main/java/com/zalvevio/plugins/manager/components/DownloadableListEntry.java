// Stand-in for the absent workbench host.
package com.zalvevio.plugins.manager.components;

import java.awt.Font;

public abstract class DownloadableListEntry {
    public static Font getHeaderFont(Font base) {
        return base.deriveFont(Font.BOLD, base.getSize2D() + 2f);
    }
}
