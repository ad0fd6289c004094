// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflows;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.base.workflow.WorkflowElement;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

// The stored parameters of one workflow element, by parameter unique key.
public class WorkflowElementBeanParameterInternal implements Serializable {
    private static final long serialVersionUID = 1L;
    private final LinkedHashMap<String, Parameter<?>> parameters = new LinkedHashMap<>();

    public WorkflowElementBeanParameterInternal() {
    }

    public WorkflowElementBeanParameterInternal(Map<String, ? extends Parameter<?>> parameters) {
        this.parameters.putAll(parameters);
    }

    public static WorkflowElementBeanParameterInternal createFrom(AlgoParameters algoParameters) {
        return new WorkflowElementBeanParameterInternal(algoParameters.asMap());
    }

    public static WorkflowElementBeanParameterInternal createFrom(Map<String, ? extends Parameter<?>> parameters) {
        return new WorkflowElementBeanParameterInternal(parameters);
    }

    public static WorkflowElementBeanParameterInternal getFrom(WorkflowElement element) {
        WorkflowElementBeanParameterInternal p = element.getParameters();
        return p == null ? new WorkflowElementBeanParameterInternal() : p;
    }

    public Map<String, Parameter<?>> getInternalAlgoParameters() {
        return parameters;
    }

    /** Replaces all parameters with the given ones. */
    public void setInternalAlgoParameters(Map<String, ? extends Parameter<?>> newParameters) {
        parameters.clear();
        parameters.putAll(newParameters);
    }
}
