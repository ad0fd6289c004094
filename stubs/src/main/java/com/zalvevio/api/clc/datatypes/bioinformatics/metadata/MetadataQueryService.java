// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.metadata;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import java.util.ArrayList;
import java.util.List;

/** Looks up metadata rows. */
public class MetadataQueryService {
    private final Object context;

    public MetadataQueryService(Object context) {
        this.context = context;
    }

    /** A table holding the referenced row (with all columns), or an empty table if the row is unknown. */
    public MetadataTable resolve(MetadataRowReference reference) {
        MetadataBridge bridge = MetadataBridge.instance();
        MetadataTableObject table = bridge.tableObjectFrom(reference.tableReference(), context);
        if (table == null) {
            return MetadataTable.of("", new ArrayList<>(), new ArrayList<>());
        }
        List<MetadataRow> rows = new ArrayList<>();
        MetadataRow row = bridge.row(table, reference.rowId());
        if (row != null) {
            rows.add(row);
        }
        return MetadataTable.of(table.getName(), bridge.columnsOf(table), rows);
    }
}
