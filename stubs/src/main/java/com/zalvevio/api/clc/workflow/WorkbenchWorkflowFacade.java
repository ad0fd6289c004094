// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow;

public interface WorkbenchWorkflowFacade {
    String IMPLEMENTATION = "com.zalvevio.progene.workflow.WorkbenchWorkflowFacadeImpl";

    CopyOfWorkflowPopulator beginCopyOfWorkflow();

    static WorkbenchWorkflowFacade getInstance() {
        return Holder.get();
    }

    static void setInstance(WorkbenchWorkflowFacade facade) {
        Holder.instance = facade;
    }

    final class Holder {
        private static WorkbenchWorkflowFacade instance;

        private Holder() {
        }

        private static synchronized WorkbenchWorkflowFacade get() {
            if (instance == null) {
                instance = HostImplementations.load(WorkbenchWorkflowFacade.class, IMPLEMENTATION);
            }
            return instance;
        }
    }
}
