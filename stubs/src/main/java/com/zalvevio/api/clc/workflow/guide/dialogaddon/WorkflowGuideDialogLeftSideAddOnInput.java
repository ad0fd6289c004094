// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.guide.dialogaddon;

import com.zalvevio.api.base.util.State;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public interface WorkflowGuideDialogLeftSideAddOnInput {
    State getState();

    WorkbenchManager getManager();
}
