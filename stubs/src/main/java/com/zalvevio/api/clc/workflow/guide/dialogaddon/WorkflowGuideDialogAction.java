// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.guide.dialogaddon;

import javax.swing.Action;

/** An action in the guide dialog's "More" menu. */
public interface WorkflowGuideDialogAction extends Action {
    int getOrder();

    /** Updates the enabled state and tooltip from the dialog's selection. */
    void refresh();
}
