// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components.fileselector;

/** Creates file selectors. */
public final class FileSelectorFactory {
    private FileSelectorFactory() {
    }

    public static BrowserFilter.Builder createFilter() {
        return new BrowserFilter.Builder();
    }

    public static MultiSourceFileSelector createMultiSourceFileSelector(BrowserFilter filter) {
        return new MultiSourceFileSelector(filter);
    }
}
