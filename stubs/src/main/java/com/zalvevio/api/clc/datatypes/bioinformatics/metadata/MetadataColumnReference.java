// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.metadata;

import java.util.Objects;

/** Refers to one column of a metadata table. */
public final class MetadataColumnReference {
    private final MetadataTableReference tableReference;
    private final String columnId;

    private MetadataColumnReference(MetadataTableReference tableReference, String columnId) {
        this.tableReference = tableReference;
        this.columnId = columnId;
    }

    public static MetadataColumnReference newInstance(MetadataTableReference tableReference, String columnId) {
        return new MetadataColumnReference(tableReference, columnId);
    }

    public MetadataTableReference tableReference() {
        return tableReference;
    }

    public String columnId() {
        return columnId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MetadataColumnReference)) {
            return false;
        }
        MetadataColumnReference r = (MetadataColumnReference) o;
        return Objects.equals(tableReference, r.tableReference) && Objects.equals(columnId, r.columnId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tableReference, columnId);
    }

    @Override
    public String toString() {
        return tableReference + "#" + columnId;
    }
}
