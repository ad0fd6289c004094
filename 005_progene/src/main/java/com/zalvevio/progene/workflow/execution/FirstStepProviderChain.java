/*
 * Combines several first-step providers into one by calling them from the last to the first, each
 * wrapping the step returned by the provider after it.
 */
package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationBuilder;

import java.util.Arrays;
import java.util.List;

class FirstStepProviderChain implements WorkflowConfigurationBuilder.FirstStepProvider
{

	private final List<WorkflowConfigurationBuilder.FirstStepProvider> chain;

	public FirstStepProviderChain(List<WorkflowConfigurationBuilder.FirstStepProvider> chain)
	{
		this.chain= chain;
	}

	public FirstStepProviderChain(WorkflowConfigurationBuilder.FirstStepProvider... chain)
	{
		// Arrays.asList gives a fixed-size list backed by the varargs array.
		this(Arrays.asList(chain));
	}

	@Override
	public ClcWizardStepModel buildFirstStep(ClcWizardStepModel step)
	{
		ClcWizardStepModel curStep= step;
		// Example: chain [A, B] with step S yields A.buildFirstStep(B.buildFirstStep(S)), so A's
		// step comes first. An empty chain returns S unchanged.
		for(int i=chain.size()-1; i >= 0; i--)
		{
			WorkflowConfigurationBuilder.FirstStepProvider fsp= chain.get(i);
			ClcWizardStepModel prevStep= fsp.buildFirstStep(curStep);
			curStep= prevStep;
		}
		return curStep;
	}

}
