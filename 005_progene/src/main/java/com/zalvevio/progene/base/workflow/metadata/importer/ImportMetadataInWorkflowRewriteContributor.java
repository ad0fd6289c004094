package com.zalvevio.progene.base.workflow.metadata.importer;

/**
 * The workflow rewrite for Import Metadata: an Import Metadata element whose output goes into an
 * Iterate is run as {@link ImportMetadataGroupingRuntimeAlgo}, so that the imported metadata
 * groups the data elements into batch units. Stateless; the shared instance is registered.
 */
public final class ImportMetadataInWorkflowRewriteContributor {

    public static final ImportMetadataInWorkflowRewriteContributor INSTANCE = new ImportMetadataInWorkflowRewriteContributor();

    private ImportMetadataInWorkflowRewriteContributor() {
    }
}
