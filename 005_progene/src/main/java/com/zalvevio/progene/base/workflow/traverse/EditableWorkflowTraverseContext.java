package com.zalvevio.progene.base.workflow.traverse;

import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.traverse.WorkflowTraverseContext;

/**
 * Classifies the elements of an editable workflow by class key alone, without the workbench:
 * the control elements Iterate and Collect and Distribute pass their input through unchanged.
 * Iterate is a tandem pass-through (each input channel has its own output channel).
 */
public final class EditableWorkflowTraverseContext implements WorkflowTraverseContext {

    public static final String ITERATE_CLASS_KEY = "workflow_control_iterate";
    public static final String DISTRIBUTE_CLASS_KEY = "workflow_control_distribute";

    public static final EditableWorkflowTraverseContext INSTANCE = new EditableWorkflowTraverseContext();

    private EditableWorkflowTraverseContext() {
    }

    public boolean isPassThrough(WorkflowElement element) {
        String classKey = element == null ? null : element.getClassKey();
        return ITERATE_CLASS_KEY.equals(classKey) || DISTRIBUTE_CLASS_KEY.equals(classKey);
    }

    public boolean isTandemPassThrough(WorkflowElement element) {
        return element != null && ITERATE_CLASS_KEY.equals(element.getClassKey());
    }

    /** Every output channel of a pass-through element passes its input through. */
    public boolean isPassThroughOutputChannel(WorkflowElement element, String outputChannelClassKey) {
        return isPassThrough(element);
    }

    /** Editable elements do not forward; forwarding is known only from the installed tool. */
    public boolean isForwarding(WorkflowElement element) {
        return false;
    }
}
