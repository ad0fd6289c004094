// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.metadata;

import java.util.Objects;

/** Refers to a metadata table by its object id. */
public final class MetadataTableReference {
    private final String objectId;

    private MetadataTableReference(String objectId) {
        this.objectId = objectId;
    }

    public static MetadataTableReference fromObjectId(String objectId) {
        return new MetadataTableReference(objectId);
    }

    public String objectId() {
        return objectId;
    }

    public MetadataColumnReference columnReference(String columnId) {
        return MetadataColumnReference.newInstance(this, columnId);
    }

    public String asString() {
        return objectId;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MetadataTableReference && Objects.equals(objectId, ((MetadataTableReference) o).objectId);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(objectId);
    }

    @Override
    public String toString() {
        return asString();
    }
}
