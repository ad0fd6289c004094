/*
 * Records each finished element's parameters in a caller-supplied map, keyed by the element's
 * unique id, as WorkflowElementBeanParameterInternal values. The map is stored without copying, so
 * the caller sees entries as they are added.
 */
package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationListenerAdapter;

import java.util.Map;

public class ExecutionWorkflowConfigurationListener extends WorkflowConfigurationListenerAdapter
{

	private final Map<String, WorkflowElementBeanParameterInternal> parametersMap;

	public ExecutionWorkflowConfigurationListener(Map<String, WorkflowElementBeanParameterInternal> parametersMap)
	{
		this.parametersMap= parametersMap;
	}

	protected void parameterFinished(AlgoParameters parameters, WorkflowElement element)
	{
		// A second finish for the same element id replaces the earlier entry.
		parametersMap.put(element.getUniqueId(), WorkflowElementBeanParameterInternal.createFrom(parameters));
	}

}
