// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.metadata.key;

public abstract class MetadataColumnKey {
}
