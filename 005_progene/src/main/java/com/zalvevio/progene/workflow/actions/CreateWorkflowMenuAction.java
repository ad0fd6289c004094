/*
 * Menu form of the workflow-creation action: init adds it to the file-new subgroup with preferred
 * location 10, and creation itself is inherited.
 */
package com.zalvevio.progene.workflow.actions;

import com.zalvevio.api.free.actions.framework.StaticActionGroupDefinitions;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class CreateWorkflowMenuAction extends CreateWorkflowAction {

  public static final String PLUGIN_GROUP = "progene";

  private static final long serialVersionUID = 3822355634080532379L;

  @Override
  public String getClassKey() {
    // Actions are fetched from the action manager by key, so changing this string would break
    // lookups that use it.
    return "com.zalvevio.progene.workflow.editor.action.CreateWorkflowAction";
  }

  @Override
  public String getName() {
    return "Workflow";
  }

  @Override
  public void init(WorkbenchManager manager) {
    super.init(manager);
    StaticActionGroupDefinitions.FILE_NEW_SUB_GROUP.addAction(this);
  }

  public int getPreferredMenuLocation() {
    return 10;
  }
}
