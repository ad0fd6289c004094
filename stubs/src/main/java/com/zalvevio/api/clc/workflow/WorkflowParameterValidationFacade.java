// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow;

import com.zalvevio.api.base.math.misc.ListTarget;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowParametersRetrieval;
import com.zalvevio.api.clc.workflows.DefaultParametersRetrieval;

import java.util.Collection;

public abstract class WorkflowParameterValidationFacade {
    // Reads the parameters stored on the elements.
    public static final WorkflowParametersRetrieval FROM_ELEMENTS = new DefaultParametersRetrieval();
    static final String IMPLEMENTATION = "com.zalvevio.progene.workflow.manager.configure.WorkflowParameterValidationFacadeImpl";
    private static WorkflowParameterValidationFacade instance;

    public static synchronized WorkflowParameterValidationFacade getInstance() {
        if (instance == null) {
            instance = HostImplementations.load(WorkflowParameterValidationFacade.class, IMPLEMENTATION);
        }
        return instance;
    }

    public static synchronized void setInstance(WorkflowParameterValidationFacade facade) {
        instance = facade;
    }

    public abstract void validateParameters(WorkflowElement workflowElement, WorkflowParametersRetrieval retrieval,
            ListTarget<String> problems, Collection<String> keysFromConnection, WorkflowParameterValidation... validations);

    public abstract WorkflowParameterValidation getNullValidation();

    public abstract WorkflowParameterValidation getResolvableValidation();
}
