/*
 * Contract for plugging per-element steps into the configuration wizard. `supports` decides
 * whether a contributor applies to an element, and `getConfigurationSteps` supplies its step
 * models, which lead on to `nextStep`.
 */
package com.zalvevio.progene.workflow.manager.configure.contribute;

import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.progene.workflow.manager.configure.WorkflowConfigurationStepModel;

import java.util.Collection;

public interface WorkflowElementConfigContributor {
	
	public boolean supports(WorkflowElementConfigInput input, WorkflowElementConfigContext ctx);
	
	public Collection<? extends WorkflowConfigurationStepModel> getConfigurationSteps(WorkflowElementConfigInput input, WorkflowElementConfigContext ctx, ClcWizardStepModel nextStep);
	
}
