// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.metadata;

/** Collects metadata about a workflow's results and saves it as a table when finished. */
public interface WorkflowResultMetadataBuilder {
    void finish();
}
