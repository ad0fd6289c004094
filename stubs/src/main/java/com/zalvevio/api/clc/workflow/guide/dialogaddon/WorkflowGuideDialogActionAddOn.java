// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.guide.dialogaddon;

/** Adds an action to the guide dialog. */
public interface WorkflowGuideDialogActionAddOn {
    WorkflowGuideDialogAction instantiate(WorkflowGuideDialogActionInput input);
}
