// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.metadata;

public abstract class ImportableMetadataAsMetadataTableSupplier {
}
