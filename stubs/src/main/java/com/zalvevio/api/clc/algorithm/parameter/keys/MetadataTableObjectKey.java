// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithm.parameter.keys;

import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataTable;

/** A parameter naming a metadata table; its content may come from a provider instead of a stored table. */
public class MetadataTableObjectKey extends Key<String> {
    /** Supplies the metadata table's content. */
    public interface MetadataTableProvider {
        MetadataTable get();
    }

    private MetadataTableProvider metadataProvider;

    public MetadataTableObjectKey(String uniqueKey) {
        super(uniqueKey, String.class);
    }

    public void setMetadataProvider(MetadataTableProvider provider) {
        this.metadataProvider = provider;
    }

    public MetadataTableProvider getMetadataProvider() {
        return metadataProvider;
    }
}
