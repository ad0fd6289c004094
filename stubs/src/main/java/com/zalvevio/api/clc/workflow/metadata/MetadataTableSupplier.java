// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.metadata;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataTable;

/** Gives the metadata table a workflow element makes available (e.g. imported metadata). */
public interface MetadataTableSupplier {
    MetadataTable getMetadataTable() throws MetadataTableSupplierUserException;
}
