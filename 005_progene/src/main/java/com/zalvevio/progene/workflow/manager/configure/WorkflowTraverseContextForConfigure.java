/*
 * Gives configuration code a workflow traversal context for editable or installed workflows,
 * delegating wholly to WorkflowTraverseContextProvider with the given workbench manager.
 */
package com.zalvevio.progene.workflow.manager.configure;

import com.zalvevio.api.clc.base.workflow.traverse.WorkflowTraverseContext;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.workflow.WorkflowTraverseContextProvider;

public class WorkflowTraverseContextForConfigure {
    public static WorkflowTraverseContext forConfigurable(WorkbenchManager manager) {
        return WorkflowTraverseContextProvider.forEditableOrInstalled(manager);
    }
}
