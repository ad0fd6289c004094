package com.zalvevio.progene.base.workflow.editor;

import com.zalvevio.api.base.workflow.WorkflowConnection;

/**
 * An edge of an editable workflow: from an output handler of the source to an input handler
 * of the target. The priority orders the connections into the same input.
 */
public interface EditableWorkflowConnection extends WorkflowConnection {

    @Override
    EditableWorkflowElement getSource();

    @Override
    EditableWorkflowElement getTarget();

    @Override
    EditableWorkflowHandler getInputReference();

    @Override
    EditableWorkflowHandler getOutputReference();

    void setPriority(int priority);

    /** True when the target is a workflow output element. */
    default boolean isWorkflowOutput() {
        return getTarget() != null && getTarget().isOutput();
    }
}
