// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.metadata;

import java.util.Objects;

/** Associates a data element with a metadata row in a role. */
public final class MetadataAssociation {
    private final MetadataRowReference rowReference;
    private final MetadataRole role;

    private MetadataAssociation(MetadataRowReference rowReference, MetadataRole role) {
        this.rowReference = rowReference;
        this.role = role;
    }

    public static MetadataAssociation newInstance(MetadataRowReference rowReference, MetadataRole role) {
        return new MetadataAssociation(rowReference, role);
    }

    public MetadataRowReference rowReference() {
        return rowReference;
    }

    public MetadataTableReference tableReference() {
        return rowReference.tableReference();
    }

    public MetadataRole role() {
        return role;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof MetadataAssociation)) {
            return false;
        }
        MetadataAssociation a = (MetadataAssociation) o;
        return Objects.equals(rowReference, a.rowReference) && Objects.equals(role, a.role);
    }

    @Override
    public int hashCode() {
        return Objects.hash(rowReference, role);
    }
}
