// Stand-in for the absent workbench host.
package com.zalvevio.api.base.workflow;

public interface WorkflowConnection {
    WorkflowElement getSource();

    WorkflowElement getTarget();

    // Handler on the target side (input channel or parameter); null for a connection into a workflow output.
    WorkflowHandler getInputReference();

    // Handler on the source side (output channel); null for a connection from a workflow input.
    WorkflowHandler getOutputReference();

    int getPriority();

    default boolean isWorkflowInput() {
        return getSource() != null && getSource().isInput();
    }
}
