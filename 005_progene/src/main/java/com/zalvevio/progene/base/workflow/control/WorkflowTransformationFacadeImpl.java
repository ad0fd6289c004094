package com.zalvevio.progene.base.workflow.control;

import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;

/**
 * Questions about the control flow that decide how a workflow is transformed before it runs.
 */
public final class WorkflowTransformationFacadeImpl {

    private WorkflowTransformationFacadeImpl() {
    }

    /** True when the workflow has a control-flow element (Iterate, Collect and Distribute, ...). */
    public static boolean checkHasControls(Workflow workflow) {
        for (WorkflowElement each : workflow.getWorkflowElements()) {
            String classKey = each.getClassKey();
            if (classKey != null && classKey.startsWith(WorkflowBaseTool.CONTROL_CLASS_KEY_PREFIX)) {
                return true;
            }
        }
        return false;
    }
}
