package com.zalvevio.progene.workflow.execution.control.distribute;

import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.progene.base.workflow.control.distribute.CollectDefinition;
import com.zalvevio.progene.workflow.execution.BranchingClcWizardStepModel;
import com.zalvevio.progene.workflow.execution.WorkflowWizardStepModelLookup;
import com.zalvevio.progene.workflow.execution.batch.BatchConfigurationStepModel;

import java.util.Collection;

class DistributeBranchStepModel extends BranchingClcWizardStepModel {
	
	private static final String STEP_ID = "workflow_control_distribute_branch";
	private final DistributeHandle handle;
	private final WorkflowWizardStepModelLookup stepModelLookup;
	private final ClcWizardStepModel next;
	private final DistributeStepModel configurationStep;

	public DistributeBranchStepModel(DistributeHandle handle, WorkflowWizardStepModelLookup stepModelLookup, ClcWizardStepModel next) {
		this.handle = handle;
		this.stepModelLookup = stepModelLookup;
		this.next = next;
		configurationStep = new DistributeStepModel(handle, next);
	}
	
	@Override
	public String getUniqueStepID() {
		return STEP_ID;
	}

	@Override
	public ClcWizardStepModel next() {
		// When every definition is trivial, the step is bypassed without committing any distribute
		// settings.
		if (!isDistributeConfigurationNecessary()) return next;
		
		if (isDistributeConfigurationUnnecessaryGivenBatchConfigurationStep()) {
			// Defaults are filled in and committed before skipping, so the settings exist even
			// though the step is never shown.
			configurationStep.setupDefaultsIfNotSet();
			configurationStep.commitDistributeSettings();
			// The lookup is told about the skipped step, so the wizard flow still accounts for it.
			stepModelLookup.skippedStep(configurationStep);
			return next;
		}
		
		// The configuration step is shown only when some definition is non-trivial and the locked
		// batch shortcut does not apply.
		return configurationStep;
	}

	protected void cleanupNext() {
		configurationStep.cleanup();
	}

	// -- (Possibly) skipping the configuration step --
	
	private boolean isDistributeConfigurationNecessary() {
		Collection<CollectDefinition> definitions = handle.getDefinitions();
		DistributeIterateLookup lookup = handle.getDistributeIterateLookupProvider().getLookup();
		// This stops at the first non-trivial definition. An empty definition list means no
		// configuration is needed.
		for (CollectDefinition definition: definitions) 
			if (!lookup.isConfigurationTrivial(definition))
				return true;
		return false;
	}
	
	/**
	 * Determine if the distribute step can be skipped when a {@link BatchConfigurationStepModel}
	 * will be shown. If the columns and the output channels to use is already locked for all
	 * distribute control nodes, we do not want the user to get a distribute configuration step
	 * with no other options than pressing next. Silently (through {@link DistributeStepModel#commitDistributeSettings()}
	 * we move on to the next step in the wizard.
	 */
	private boolean isDistributeConfigurationUnnecessaryGivenBatchConfigurationStep(){
		ClcWizardModel model = getModel();
		if (model == null) return false; // without a wizard model, the flow is not changed
		
		ClcWizardStepModel currentStep = model.getCurrentStep();
		// Skipping is only considered when the step currently shown is a batch configuration step.
		if (!(currentStep instanceof BatchConfigurationStepModel)) return false;
		
		// we know that there will be (and has been) a batch configuration step shown within the
		// same branch as the current distribute step
		
		if (configurationStep.isAllLocked() && configurationStep.isPreconfiguredMatchesAll()){
			// in this case, the entire configuration of distribute control nodes is locked
			return true;
		} else {
			return false;
		}
	}
}
