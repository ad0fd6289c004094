// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow;

import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowManager;
import com.zalvevio.api.free.workbench.WorkflowUpdateChecker;

public abstract class WorkflowManagerFacade {
    static final String IMPLEMENTATION = "com.zalvevio.progene.workflow.manager.WorkflowManagerFacadeImpl";
    private static WorkflowManagerFacade instance;

    public static synchronized WorkflowManagerFacade getInstance() {
        if (instance == null) {
            instance = HostImplementations.load(WorkflowManagerFacade.class, IMPLEMENTATION);
        }
        return instance;
    }

    public static synchronized void setInstance(WorkflowManagerFacade facade) {
        instance = facade;
    }

    public abstract WorkflowManager getWorkflowManager(WorkbenchManager workbenchManager);

    public abstract WorkflowUpdateChecker getWorkflowUpdateChecker(WorkbenchManager workbenchManager);
}
