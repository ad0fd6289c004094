// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.metadata;

public enum MetadataColumnConstraint {
    NONE("None"), KEY("Key");

    private final String userString;

    MetadataColumnConstraint(String userString) {
        this.userString = userString;
    }

    public String toUserString() {
        return userString;
    }
}
