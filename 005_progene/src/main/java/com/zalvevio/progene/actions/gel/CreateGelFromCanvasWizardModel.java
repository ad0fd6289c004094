package com.zalvevio.progene.actions.gel;

import com.zalvevio.api.free.datatypes.framework.history.ClcStack;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.actions.wizards.restrictionsites.GelParamStepModel;

/**
 * Wizard model for the Create Gel from Canvas Action
 *
 */
public class CreateGelFromCanvasWizardModel extends ClcWizardModel {

	private GelParamStepModel paramStep = null;

	/**
	 * Creates an instance.
	 * @param manager manager instance of a WorkbenchManager
	 * @param helpPropertyId the id for the help property file
	 */
	public CreateGelFromCanvasWizardModel(WorkbenchManager manager,
			String helpPropertyId) {
		super(manager, helpPropertyId);
	}

	/**
	 * Creates the gel parameter step model
	 * @return the gel parameter step model, created on first use
	 */
	public ClcWizardStepModel getParamStep() {
		// Created on first call and kept, so getFirstStep and any later call share one step model
		// instance.
		if (paramStep == null) {
			paramStep = new GelParamStepModel(getManager());
		}

		return paramStep;
	}

	/**
	 * Finishing is allowed at every point; the step stack is not inspected.
	 */
	public boolean isFinishable(ClcStack<ClcWizardStepModel> stepStack) {
		return true;
	}

	public String getDescription() {
		return "Gel Simulator";
	}

	@Override
	public ClcWizardStepModel getFirstStep() {
		return getParamStep();
	}
}
