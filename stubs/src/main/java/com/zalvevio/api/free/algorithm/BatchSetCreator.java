// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithm;

import com.zalvevio.api.base.algorithm.PersistenceStructureBatchSet;
import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.free.algorithm.batchset.BatchSetCallback;
import com.zalvevio.api.free.algorithm.batchset.BatchSetCancelledException;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.project.FolderObject;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BatchSetCreator {
    private BatchSetCreator() {
    }

    // The batch units: each selected object is one; in a selected folder each object and each subfolder is
    // one (a subfolder's batch holds every object below it).
    public static PersistenceStructureBatchSet createBatchSet(List<? extends ClcObject> folderOrElements,
            MultiSelectRestrictor restrictor, BatchSetCallback callback) throws BatchSetCancelledException {
        PersistenceStructureBatchSet set = new PersistenceStructureBatchSet();
        for (ClcObject o : folderOrElements) {
            callback.checkStop();
            if (o instanceof FolderObject) {
                for (ClcObject child : o.getContainedObjects()) {
                    callback.checkStop();
                    if (child instanceof FolderObject) {
                        PersistenceContainer c = ((FolderObject) child).getPersistenceContainer();
                        set.add(new PersistenceStructureBatchSet.PersistenceStructureBatch(child.getName(), objectsBelow(child), c, c));
                    } else {
                        set.add(new PersistenceStructureBatchSet.PersistenceStructureBatch(child.getName(),
                                Collections.singletonList(child), ((FolderObject) o).getPersistenceContainer(), null));
                    }
                }
            } else {
                set.add(new PersistenceStructureBatchSet.PersistenceStructureBatch(o.getName(), Collections.singletonList(o),
                        o.getParent(), null));
            }
        }
        return set;
    }

    private static List<ClcObject> objectsBelow(ClcObject folder) {
        List<ClcObject> objects = new ArrayList<>();
        for (ClcObject each : folder.getContainedObjects()) {
            if (each instanceof FolderObject) {
                objects.addAll(objectsBelow(each));
            } else {
                objects.add(each);
            }
        }
        return objects;
    }
}
