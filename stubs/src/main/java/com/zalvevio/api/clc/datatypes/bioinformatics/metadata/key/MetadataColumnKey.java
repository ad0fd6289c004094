// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.metadata.key;

import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnReference;

/** A parameter naming a column of a metadata table. */
public class MetadataColumnKey extends Key<MetadataColumnReference> {
    public MetadataColumnKey(String uniqueKey) {
        super(uniqueKey, MetadataColumnReference.class);
    }
}
