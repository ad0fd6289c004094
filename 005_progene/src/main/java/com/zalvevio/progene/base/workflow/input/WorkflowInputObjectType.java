package com.zalvevio.progene.base.workflow.input;

/**
 * Where a workflow input object comes from.
 */
public enum WorkflowInputObjectType {
    /** An object that already exists in the workbench. */
    CLC_OBJECT,
    /** A file that is imported on the fly when the workflow runs. */
    IMPORTED
}
