// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRow;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRowExternalReference;
import com.zalvevio.api.free.datatypes.ClcObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A metadata table data object: columns, and rows by row id. Read and changed through MetadataBridge. */
public class MetadataTableObject extends ClcObject {
    final List<MetadataColumn<?>> columns = new ArrayList<>();
    final Map<Long, MetadataRow> rows = new LinkedHashMap<>();
    final List<MetadataRowExternalReference> externalReferences = new ArrayList<>();
    long nextRowId = 1;

    public MetadataTableObject() {
    }

    public MetadataTableObject(String name) {
        setName(name);
    }

    void changed() {
        setDirty(true);
        fireEvent(new MetadataChangedEvent(this));
    }

    @Override
    public String getSizeDescription() {
        return rows.size() + " rows";
    }

    @Override
    public ClcObject createObject() {
        MetadataTableObject copy = new MetadataTableObject();
        copy.columns.addAll(columns);
        copy.rows.putAll(rows);
        copy.externalReferences.addAll(externalReferences);
        copy.nextRowId = nextRowId;
        return copyBaseInto(copy);
    }
}
