// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.metadata;

public final class MetadataServiceProvider {
    private static final MetadataServiceProvider INSTANCE = new MetadataServiceProvider();

    private MetadataServiceProvider() {
    }

    public static MetadataServiceProvider instance() {
        return INSTANCE;
    }

    public MetadataQueryService queryService(Object context) {
        return new MetadataQueryService(context);
    }
}
