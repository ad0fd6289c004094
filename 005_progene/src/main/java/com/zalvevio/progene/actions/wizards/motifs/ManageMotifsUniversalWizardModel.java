package com.zalvevio.progene.actions.wizards.motifs;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;
import com.zalvevio.api.free.datatypes.framework.history.ClcStack;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;

/**
 * Wizard model for managing motifs. It starts with a given first step and
 * shows a given caption.
 */
public class ManageMotifsUniversalWizardModel extends ClcWizardModel { 
	
	private ClcWizardStepModel firstWizardStep = null;
	private String wizardCaption = null;
	private SequenceTypeEditor editor = null;

	/**
	 * Initializes a new instance of the
	 * <code>ManageMotifsUniversalWizardModel</code> class.
	 * 
	 * @param manager
	 *            the workbench manager
	 */
	public ManageMotifsUniversalWizardModel(WorkbenchManager manager, SequenceTypeEditor ed , ClcWizardStepModel firstStep , String wizardHeadLine , String helpPropertyID) {
		super(manager, helpPropertyID);
		firstWizardStep = firstStep;
		wizardCaption = wizardHeadLine;
		editor = ed;		
	}
	
	public SequenceTypeEditor getEditor() {
		return editor;
	}
	
	/**
	 * This constructor leaves the first step, caption and editor null, so getFirstStep,
	 * getDescription and getEditor return null.
	 */
	public ManageMotifsUniversalWizardModel(WorkbenchManager manager,String helpPropertyId) {		
		super(manager, helpPropertyId);
	}

	public String getDescription() {
		return wizardCaption;
	}

	@Override
	protected ClcWizardStepModel getFirstStep() {
		return firstWizardStep;
	}

	/**
	 * Finish is offered at every step, whatever the step history.
	 */
	public boolean isFinishable(ClcStack<ClcWizardStepModel> stepHistory) {
		// Always finishable.
		return true;
	}	
}
