package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;

/**
 * A ClcWizardStepModel that only decides which step comes next; it has no view.
 */
public abstract class BranchingClcWizardStepModel extends ClcWizardStepModel
{

	public boolean isBranchingStep()
	{
		return true;
	}

	/**
	 * getView always throws, so callers must check isBranchingStep before asking for a view.
	 */
	@Override
	public ClcWizardStepView getView()
	{
		throw new UnsupportedOperationException("Branching step has no view");
	}

	/**
	 * Choosing the following step is the only job of a branching step.
	 */
	@Override
	public abstract ClcWizardStepModel next();

}
