/*
 * Menu form of the manage-workflows action: init adds it to the utilities manage group with
 * mnemonic W, and its location is 20 instead of the base 350.
 */
package com.zalvevio.progene.workflow.actions;

import com.zalvevio.api.free.actions.framework.StaticActionGroupDefinitions;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.awt.event.KeyEvent;

public class WorkflowManagerMenuAction extends WorkflowManagerAction {

  public static final String PLUGIN_GROUP = "progene";

  private static final long serialVersionUID = 1L;

  @Override
  public String getClassKey() {
    return "com.zalvevio.progene.workflow.WorkflowManagerAction";
  }

  @Override
  public void init(WorkbenchManager manager) {
    super.init(manager);
    StaticActionGroupDefinitions.UTILITIES_MANAGE_GROUP.addAction(this);
    // Set after the base init, as in the create-workflow action, which uses the same W mnemonic.
    putValue(MNEMONIC_KEY, KeyEvent.VK_W);
  }

  @Override
  public String getName() {
    return "Manage Workflows";
  }

  @Override
  public int getPreferredMenuLocation() {
    return 20;
  }
}
