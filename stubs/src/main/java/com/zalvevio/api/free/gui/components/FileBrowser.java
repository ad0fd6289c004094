// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components;

public abstract class FileBrowser {
    public static class SelectionMode {
    }
}
