/*
 * Creates one `WorkflowManager` and one `WorkflowUpdateChecker` lazily per facade instance and
 * returns the same objects afterwards. The `WorkbenchManager` argument is used only by the first
 * call of each getter.
 */
package com.zalvevio.progene.workflow.manager;

import com.zalvevio.api.clc.workflow.WorkflowManagerFacade;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowManager;
import com.zalvevio.api.free.workbench.WorkflowUpdateChecker;

public class WorkflowManagerFacadeImpl extends WorkflowManagerFacade {

  private WorkflowManager workflowManager;
  private WorkflowUpdateChecker workflowUpdateChecker;

  @Override
  public WorkflowManager getWorkflowManager(WorkbenchManager workbenchManager) {
    // Later calls with a different `WorkbenchManager` still get the manager built from the first
    // one.
    if (workflowManager == null) {
      workflowManager = new WorkbenchWorkflowManager(workbenchManager);
    }
    return workflowManager;
  }

  @Override
  public WorkflowUpdateChecker getWorkflowUpdateChecker(WorkbenchManager workbenchManager) {
    if (workflowUpdateChecker == null) {
      workflowUpdateChecker = new WorkflowUpdateCheckerImpl(workbenchManager);
    }
    return workflowUpdateChecker;
  }
}
