// Stand-in for the absent workbench host.
package com.zalvevio.api.free.framework.datatransfer;

import java.awt.datatransfer.DataFlavor;

/** Data flavors for drag and drop inside the workbench. */
public final class ClcDataFlavors {
    public static final DataFlavor ClcPluginFlavor = new DataFlavor(Object[].class, "Workbench plugins");
    public static final DataFlavor NavigatorFlavor = new DataFlavor(Object.class, "Navigator elements");

    private ClcDataFlavors() {
    }
}
