/*
 * Base for actions that open the workflow manager dialog. Execution first asks the policy whether
 * workflow management is allowed. If it is, a new dialog is shown; otherwise an error message
 * explains the refusal. Subclasses set the key, name and group, and may replace the default
 * location of 350.
 */
package com.zalvevio.progene.workflow.actions;

import com.zalvevio.api.clc.framework.Policy;
import com.zalvevio.api.free.actions.framework.DefaultClcAction;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.progene.workflow.manager.WorkflowManagerDialog;

import java.awt.event.ActionEvent;

abstract class WorkflowManagerAction extends DefaultClcAction {

  private static final long serialVersionUID = 1L;

  public final ClcIcon createIcon() {
    return new DefaultClcIcon("actions/workflow_manage");
  }

  public final String getToolbarDescription() {
    return "Manage Workflows";
  }

  public final boolean invokesDialog() {
    return true;
  }

  public String getToolTip() {
    return "Manage installed workflows";
  }

  public int getPreferredMenuLocation() {
    return 350;
  }

  protected final void execute(ActionEvent e) throws Exception {
    // The policy is checked on each execution rather than once at init.
    if (Policy.getInstance().getPolicyEntryAllowed("workflow_manage")) {
      WorkflowManagerDialog d = new WorkflowManagerDialog(manager);
      d.setVisible(true);
    } else {
      ClcMessages
          .showError(manager.getCurrentMainFrame(), "Management denied by policy", "Access to the Workflow manager has been denied by the Workbench policy.\n\nPlease contact your systems administrator.");
    }
  }
}
