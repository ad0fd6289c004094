// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.guide.dialogaddon;

import javax.swing.JComponent;

/** Adds a component under the guide dialog's group list. */
public interface WorkflowGuideDialogLeftSideAddOn {
    int getOrder();

    /** Null for no component. */
    JComponent createComponent(WorkflowGuideDialogLeftSideAddOnInput input);
}
