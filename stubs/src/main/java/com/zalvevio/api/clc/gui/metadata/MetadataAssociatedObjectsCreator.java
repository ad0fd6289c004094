// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.metadata;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataAssociation;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataTableReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.algorithm.batchset.BatchSetCallback;
import com.zalvevio.api.free.algorithm.batchset.BatchSetCancelledException;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MetadataAssociatedObjectsCreator {
    private MetadataAssociatedObjectsCreator() {
    }

    /** For the (first) metadata table among the elements: each row with the associated objects the restrictor accepts. */
    public static MetadataAssociatedObjectsImpl findObjects(List<? extends ClcObject> elements, MultiSelectRestrictor restrictor,
            BatchSetCallback callback) throws BatchSetCancelledException {
        MetadataBridge bridge = MetadataBridge.instance();
        for (ClcObject o : elements) {
            if (!(o instanceof MetadataTableObject)) {
                continue;
            }
            MetadataTableObject table = (MetadataTableObject) o;
            MetadataTableReference ref = bridge.tableReferenceFrom(table);
            Map<Long, List<ClcObject>> byRow = new LinkedHashMap<>();
            for (ClcObject element : bridge.associatedObjects(ref)) {
                if (restrictor != null && !restrictor.canAddObject(new ClcObject[0], element)) {
                    continue;
                }
                for (MetadataAssociation a : bridge.associationsOf(element)) {
                    if (a.rowReference().tableReference().equals(ref)) {
                        byRow.computeIfAbsent(a.rowReference().rowId(), r -> new ArrayList<>()).add(element);
                    }
                }
            }
            List<MetadataAssociatedObjectsImpl.RowImpl> rows = new ArrayList<>();
            for (Map.Entry<Long, List<ClcObject>> e : byRow.entrySet()) {
                rows.add(new MetadataAssociatedObjectsImpl.RowImpl(e.getKey(), e.getValue()));
            }
            return new MetadataAssociatedObjectsImpl(table, rows);
        }
        return new MetadataAssociatedObjectsImpl(null, new ArrayList<>());
    }
}
