/*
 * Pairs a map of parameters by key with a map of workflow roles by key. The given maps are stored
 * without copying, so later changes their owner makes show through the getters.
 */
package com.zalvevio.progene.workflow.manager.configure.input;

import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;

import java.util.Map;

class PreconfiguredImportParameters {
	private final Map<String, Parameter<?>> algoParametersMap;
	
	private final Map<String, WorkflowRole> parametersByRole;
	
	public PreconfiguredImportParameters(Map<String, Parameter<?>> algoParametersMap, Map<String, WorkflowRole> parametersByRole) {
		this.algoParametersMap = algoParametersMap;
		this.parametersByRole = parametersByRole;
	}
	
	public Map<String, Parameter<?>> getAlgoParametersMap() {
		return algoParametersMap;
	}
	
	public Map<String, WorkflowRole> getParametersByRole() {
		return parametersByRole;
	}
	
}
