/*
 * Adds metadata import actions to a workflow action group, but only when that group's class key is
 * import. It looks up the metadata importers group and the workflow metadata import action in the
 * action manager. When both are found, it passes the group and that single action to the target
 * group, keeping the source group's order.
 */
package com.zalvevio.progene.workflow.actions;

import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ActionManager;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowActionGroup;
import com.zalvevio.api.progene.workflow.action.WorkflowActionGroupContributor;

import java.util.Collections;

public class ProgeneWorkflowActionGroupContributor implements WorkflowActionGroupContributor {

  private final WorkbenchManager manager;

  public ProgeneWorkflowActionGroupContributor(WorkbenchManager manager) {
    this.manager = manager;
  }

  public void contributeTo(WorkflowActionGroup actionGroup) {
    // Add gui for metadata importers
    if ("import".equals(actionGroup.getClassKey())) {
      // Add importers here
      ActionManager am = manager.getActionManager();
      ActionGroup metadataGroup = am.findActionGroup("metadata_importers");
      ClcAction importWorkflowAction = am.getAction("workflow_import_metadata");
      // When either lookup gives null the step is skipped and the target group is left as it was.
      if (importWorkflowAction != null && metadataGroup != null) {
        actionGroup.addPreserveOrderFromActionGroup(metadataGroup, Collections.singletonList(importWorkflowAction));
      }
    }
  }
}
