// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.metadata;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.components.metadata.MetadataAssociatedObjects;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** The rows of a metadata table, each with the data objects associated with it. */
public class MetadataAssociatedObjectsImpl implements MetadataAssociatedObjects {
    private final MetadataTableObject table;
    private final List<RowImpl> rows;

    public MetadataAssociatedObjectsImpl(MetadataTableObject table, List<RowImpl> rows) {
        this.table = table;
        this.rows = new ArrayList<>(rows);
    }

    public MetadataTableObject getMetadataTableObject() {
        return table;
    }

    @Override
    public List<RowImpl> getRows() {
        return Collections.unmodifiableList(rows);
    }

    public static class RowImpl implements MetadataAssociatedObjects.Row {
        private final long rowId;
        private final List<ClcObject> objects;

        public RowImpl(long rowId, Collection<? extends ClcObject> objects) {
            this.rowId = rowId;
            this.objects = new ArrayList<>(objects);
        }

        @Override
        public long getRowId() {
            return rowId;
        }

        @Override
        public Collection<? extends ClcObject> getObjects() {
            return Collections.unmodifiableList(objects);
        }
    }
}
