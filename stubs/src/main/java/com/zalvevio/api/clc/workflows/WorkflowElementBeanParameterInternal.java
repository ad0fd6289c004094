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

    // keeps copies: later edits of the given parameters do not change what was stored
    public WorkflowElementBeanParameterInternal(Map<String, ? extends Parameter<?>> parameters) {
        for (Map.Entry<String, ? extends Parameter<?>> e : parameters.entrySet()) {
            this.parameters.put(e.getKey(), e.getValue() == null ? null : e.getValue().copy());
        }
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
