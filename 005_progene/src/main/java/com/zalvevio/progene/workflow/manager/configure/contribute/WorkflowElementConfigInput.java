/*
 * Describes the element being configured: the element itself, its algorithm parameters, and the
 * workflow role of each parameter key.
 */
package com.zalvevio.progene.workflow.manager.configure.contribute;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;

import java.util.Map;

public interface WorkflowElementConfigInput {
	
	public WorkflowElement getElement();
	
	public AlgoParameters getAlgoParameters();
	
	public Map<String, WorkflowRole> getParametersByRole();
	
}
