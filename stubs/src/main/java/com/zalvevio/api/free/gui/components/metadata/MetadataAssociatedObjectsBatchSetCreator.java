// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components.metadata;

import com.zalvevio.api.base.algorithm.PersistenceStructureBatchSet;
import com.zalvevio.api.free.algorithm.batchset.BatchSetCallback;
import com.zalvevio.api.free.algorithm.batchset.BatchSetCancelledException;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.ArrayList;
import java.util.List;

/** Builds batches from metadata rows: one batch per row, holding the row's associated objects. */
public final class MetadataAssociatedObjectsBatchSetCreator {
    private MetadataAssociatedObjectsBatchSetCreator() {
    }

    /** Finds the metadata rows and their objects. */
    @FunctionalInterface
    public interface ObjectsFinder {
        MetadataAssociatedObjects find(BatchSetCallback callback) throws BatchSetCancelledException;
    }

    public static PersistenceStructureBatchSet createPersistenceStructureBatchSet(ObjectsFinder finder,
            BatchSetCallback callback) throws BatchSetCancelledException {
        MetadataAssociatedObjects found = finder.find(callback);
        PersistenceStructureBatchSet batchSet = new PersistenceStructureBatchSet();
        if (found == null) {
            return batchSet;
        }
        for (MetadataAssociatedObjects.Row row : found.getRows()) {
            callback.checkStop();
            List<ClcObject> objects = new ArrayList<>(row.getObjects());
            if (objects.isEmpty()) {
                continue;
            }
            String name = objects.size() == 1 ? objects.get(0).getName() : "Row " + row.getRowId();
            batchSet.add(new PersistenceStructureBatchSet.PersistenceStructureBatch(name, objects,
                    objects.get(0).getParent(), null));
        }
        return batchSet;
    }
}
