// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.util;

import com.zalvevio.api.clc.workflow.HostImplementations;

public abstract class WorkflowLockingFacade {
    static final String IMPLEMENTATION = "com.zalvevio.progene.workflow.WorkflowLockingFacadeImpl";
    private static WorkflowLockingFacade instance;

    public static synchronized WorkflowLockingFacade getInstance() {
        if (instance == null) {
            instance = HostImplementations.load(WorkflowLockingFacade.class, IMPLEMENTATION);
        }
        return instance;
    }

    public static synchronized void setInstance(WorkflowLockingFacade facade) {
        instance = facade;
    }

    public abstract boolean allowsLocking(String classKey);
}
