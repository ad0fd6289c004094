/*
 * Toolbar form of the workflow-creation action: init adds it to the workflow top group at location
 * 1, ahead of the manage-workflows toolbar action at 2.
 */
package com.zalvevio.progene.workflow.actions;

import com.zalvevio.api.free.actions.framework.StaticActionGroupDefinitions;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class CreateWorkflowToolbarAction extends CreateWorkflowAction {

  public static final String PLUGIN_GROUP = "progene";

  private static final long serialVersionUID = 3822355634080532379L;

  @Override
  public String getClassKey() {
    // Actions are fetched from the action manager by key, so this string must stay as it is.
    return "com.zalvevio.progene.workflow.editor.action.CreateWorkflowToolbarAction";
  }

  public int getPreferredMenuLocation() {
    return 1;
  }

  @Override
  public String getName() {
    return "New Workflow";
  }

  @Override
  public void init(WorkbenchManager manager) {
    super.init(manager);
    StaticActionGroupDefinitions.WORKFLOW_TOP_GROUP.addAction(this);
  }
}
