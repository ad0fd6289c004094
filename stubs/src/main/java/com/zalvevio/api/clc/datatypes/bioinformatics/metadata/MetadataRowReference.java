// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.metadata;

import java.util.Objects;

/** Refers to one row (by row id) of a metadata table; its string form is "tableId/rowId". */
public final class MetadataRowReference {
    private final MetadataTableReference tableReference;
    private final long rowId;

    private MetadataRowReference(MetadataTableReference tableReference, long rowId) {
        this.tableReference = tableReference;
        this.rowId = rowId;
    }

    public static MetadataRowReference newInstance(MetadataTableReference tableReference, long rowId) {
        return new MetadataRowReference(tableReference, rowId);
    }

    public static MetadataRowReference newInstance(MetadataTableReference tableReference, Long rowId) {
        return new MetadataRowReference(tableReference, rowId.longValue());
    }

    public static MetadataRowReference fromString(String s) {
        int i = s.lastIndexOf('/');
        return new MetadataRowReference(MetadataTableReference.fromObjectId(s.substring(0, i)), Long.parseLong(s.substring(i + 1)));
    }

    public MetadataTableReference tableReference() {
        return tableReference;
    }

    public long rowId() {
        return rowId;
    }

    public MetadataAssociation association(MetadataRole role) {
        return MetadataAssociation.newInstance(this, role);
    }

    public String asString() {
        return tableReference.asString() + "/" + rowId;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MetadataRowReference)) {
            return false;
        }
        MetadataRowReference r = (MetadataRowReference) o;
        return rowId == r.rowId && Objects.equals(tableReference, r.tableReference);
    }

    @Override
    public int hashCode() {
        return Objects.hash(tableReference, rowId);
    }

    @Override
    public String toString() {
        return asString();
    }
}
