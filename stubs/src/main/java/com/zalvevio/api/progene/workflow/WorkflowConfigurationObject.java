// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;

import java.util.Map;

/** The result of configuring one element: locks (roles by key), parameters and parameter names. */
public class WorkflowConfigurationObject {
    private final Map<String, WorkflowRole> locking;
    private final AlgoParameters parameters;
    private final Map<String, String> parameterNames;

    public WorkflowConfigurationObject(Map<String, WorkflowRole> locking, AlgoParameters parameters,
                                       Map<String, String> parameterNames) {
        this.locking = locking;
        this.parameters = parameters;
        this.parameterNames = parameterNames;
    }

    public Map<String, WorkflowRole> getLocking() {
        return locking;
    }

    public AlgoParameters getParameters() {
        return parameters;
    }

    public Map<String, String> getParameterNames() {
        return parameterNames;
    }
}
