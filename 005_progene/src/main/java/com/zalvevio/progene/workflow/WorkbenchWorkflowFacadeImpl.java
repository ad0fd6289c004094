/*
 * Gives the workbench its copy-of-workflow populator; each call to beginCopyOfWorkflow returns a
 * new CopyOfWorkflowPopulatorImpl, so copies share no populator.
 */
package com.zalvevio.progene.workflow;

import com.zalvevio.api.clc.workflow.CopyOfWorkflowPopulator;
import com.zalvevio.api.clc.workflow.WorkbenchWorkflowFacade;
import com.zalvevio.progene.workflow.copy.CopyOfWorkflowPopulatorImpl;

public class WorkbenchWorkflowFacadeImpl implements WorkbenchWorkflowFacade {

  public CopyOfWorkflowPopulator beginCopyOfWorkflow() {
    return new CopyOfWorkflowPopulatorImpl();
  }
}
