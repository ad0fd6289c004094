// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.metadata;

/** Makes no result metadata. */
public final class NullWorkflowResultMetadataBuilder implements WorkflowResultMetadataBuilder {
    public static final NullWorkflowResultMetadataBuilder NULL_INSTANCE = new NullWorkflowResultMetadataBuilder();

    private NullWorkflowResultMetadataBuilder() {
    }

    @Override
    public void finish() {
    }
}
