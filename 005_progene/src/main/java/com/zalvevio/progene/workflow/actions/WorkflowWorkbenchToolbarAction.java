/*
 * Toolbar form of the manage-workflows action, added to the workflow top group at location 2,
 * after the new-workflow toolbar action at 1.
 */
package com.zalvevio.progene.workflow.actions;

import com.zalvevio.api.free.actions.framework.StaticActionGroupDefinitions;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class WorkflowWorkbenchToolbarAction extends WorkflowManagerAction {

  private static final long serialVersionUID = 1L;

  public static final String PLUGIN_GROUP = "progene";

  @Override
  public String getClassKey() {
    return "com.zalvevio.progene.workflow.WorkflowWorkbenchToolbarAction";
  }

  @Override
  public void init(WorkbenchManager manager) {
    super.init(manager);
    StaticActionGroupDefinitions.WORKFLOW_TOP_GROUP.addAction(this);
  }

  @Override
  public int getPreferredMenuLocation() {
    return 2;
  }

  @Override
  public String getName() {
    return "Manage Workflows";
  }
}
