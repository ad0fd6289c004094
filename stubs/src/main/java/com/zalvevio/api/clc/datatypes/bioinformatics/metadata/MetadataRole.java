// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.metadata;

/** The role in which a data element is associated with a metadata row (e.g. "Sample"). */
public final class MetadataRole {
    private final String name;

    private MetadataRole(String name) {
        this.name = name;
    }

    public static MetadataRole valueOf(String name) {
        return new MetadataRole(name);
    }

    public String asString() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MetadataRole && name.equals(((MetadataRole) o).name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
