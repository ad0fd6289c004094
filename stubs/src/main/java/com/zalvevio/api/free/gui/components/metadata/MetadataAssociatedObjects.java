// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components.metadata;

import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.Collection;
import java.util.List;

/** Metadata rows with the data objects associated with each. */
public interface MetadataAssociatedObjects {
    List<? extends Row> getRows();

    /** One metadata row and its associated objects. */
    interface Row {
        long getRowId();

        Collection<? extends ClcObject> getObjects();
    }
}
