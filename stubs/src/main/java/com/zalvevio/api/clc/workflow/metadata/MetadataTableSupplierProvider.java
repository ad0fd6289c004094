// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.metadata;

public interface MetadataTableSupplierProvider {
    // Null when this provider has no metadata for the input.
    MetadataTableSupplier tryGetMetadataSupplier(MetadataTableSupplierProviderInput input);
}
