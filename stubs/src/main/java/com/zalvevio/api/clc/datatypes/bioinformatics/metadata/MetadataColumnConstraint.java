// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.metadata;

public enum MetadataColumnConstraint {
    NONE, KEY
}
