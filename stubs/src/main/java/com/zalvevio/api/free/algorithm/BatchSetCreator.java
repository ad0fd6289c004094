// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithm;

import com.zalvevio.api.base.algorithm.PersistenceStructureBatchSet;
import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.free.algorithm.batchset.BatchSetCallback;
import com.zalvevio.api.free.algorithm.batchset.BatchSetCancelledException;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.project.FolderObject;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;

import java.util.Collections;
import java.util.List;

public final class BatchSetCreator {
    private BatchSetCreator() {
    }

    // One batch per selected element: a folder's batch holds the objects in it, any other object is a
    // batch of its own.
    public static PersistenceStructureBatchSet createBatchSet(List<? extends ClcObject> folderOrElements,
            MultiSelectRestrictor restrictor, BatchSetCallback callback) throws BatchSetCancelledException {
        PersistenceStructureBatchSet set = new PersistenceStructureBatchSet();
        for (ClcObject o : folderOrElements) {
            callback.checkStop();
            if (o instanceof FolderObject) {
                PersistenceContainer c = ((FolderObject) o).getPersistenceContainer();
                set.add(new PersistenceStructureBatchSet.PersistenceStructureBatch(o.getName(), o.getContainedObjects(), c, c));
            } else {
                set.add(new PersistenceStructureBatchSet.PersistenceStructureBatch(o.getName(), Collections.singletonList(o),
                        o.getParent(), null));
            }
        }
        return set;
    }
}
