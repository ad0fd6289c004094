package com.zalvevio.progene.base.workflow.input;

/**
 * One thing the user picked as input of a workflow: an existing object or a file to import.
 */
public interface WorkflowInputObject {

    String getName();

    WorkflowInputObjectType getType();
}
