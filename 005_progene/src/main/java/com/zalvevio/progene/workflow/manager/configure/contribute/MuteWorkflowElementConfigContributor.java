/*
 * Decides whether an element's configuration is muted while a workflow is being executed.
 * `supports` answers yes only in EXECUTE mode, and only when one of the add-ons in
 * `MuteWorkflowElementStepRegistry` claims the element. An element this contributor supports gets
 * no configuration steps, because `getConfigurationSteps` returns an empty list. The private
 * adapter passes the add-ons the element from the input and the connections from the context.
 */
package com.zalvevio.progene.workflow.manager.configure.contribute;

import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflow.execution.MuteWorkflowElementInput;
import com.zalvevio.api.clc.workflow.execution.MuteWorkflowElementStepAddOn;
import com.zalvevio.api.clc.workflow.execution.MuteWorkflowElementStepRegistry;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationMode;
import com.zalvevio.progene.workflow.manager.configure.WorkflowConfigurationStepModel;

import java.util.Collection;
import java.util.Collections;

public class MuteWorkflowElementConfigContributor implements WorkflowElementConfigContributor {
	/**
	 * Shared instance; the class has no fields, so one instance can serve every caller.
	 */
	public static final MuteWorkflowElementConfigContributor MUTE_INSTANCE= new MuteWorkflowElementConfigContributor();
	
	@Override
	public boolean supports(WorkflowElementConfigInput input, WorkflowElementConfigContext ctx) {
		WorkflowConfigurationMode configurationMode=ctx.getConfigurationMode();
		// Any other mode, including null, gives false without asking any add-on.
		if (WorkflowConfigurationMode.EXECUTE != configurationMode) return false;
		MuteWorkflowElementInput muteInput=new MuteWorkflowElementInputImpl(input, ctx);
		Collection<MuteWorkflowElementStepAddOn> addOns=MuteWorkflowElementStepRegistry.getAddOns();
		// The search stops at the first add-on that claims the element; an empty registry gives
		// false.
		for (MuteWorkflowElementStepAddOn addOn : addOns) {
			if (addOn.isMuteElementStep(muteInput)) return true;
		}
		return false;
	}
	
	@Override
	public Collection<? extends WorkflowConfigurationStepModel> getConfigurationSteps(WorkflowElementConfigInput input, WorkflowElementConfigContext ctx, ClcWizardStepModel nextStep) {
		// The result is the same whatever the input, context or next step.
		return Collections.emptyList();
	}
	
	/**
	 * Reads through to the wrapped input and context on each call rather than holding copies of
	 * the element or connections.
	 */
	private static class MuteWorkflowElementInputImpl implements MuteWorkflowElementInput {
		private final WorkflowElementConfigInput input;
		private final WorkflowElementConfigContext ctx;
		
		public MuteWorkflowElementInputImpl(WorkflowElementConfigInput input, WorkflowElementConfigContext ctx) {
			this.input = input;
			this.ctx = ctx;
		}
		
		@Override
		public WorkflowElement getElement() {
			return input.getElement();
		}
		
		@Override
		public Collection<? extends WorkflowConnection> getConnections() {
			return ctx.getConnections();
		}
		
	}
	
}
