// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.guide.dialogaddon;

import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideExecutable;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.awt.Window;

/** What the guide dialog tells its actions. */
public interface WorkflowGuideDialogActionInput {
    /** Null when nothing runnable is selected. */
    WorkflowGuideExecutable getSelectedExecutable();

    Workflow getSelectedWorkflow() throws IllegalStateException;

    Window getOwner();

    WorkbenchManager getManager();

    String getSelectedExecutableTitle() throws IllegalStateException;
}
