/*
 * Finds the first wizard step model of a given class, searching the wizard's step history first
 * and then the steps recorded as skipped.
 */
package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public class WorkflowWizardStepModelLookup {

	/**
	 * Insertion-ordered set of skipped steps, so the search finds the earliest recorded match, and
	 * adding the same step twice keeps one entry.
	 */
	private final Set<ClcWizardStepModel> skippedSteps=new LinkedHashSet<ClcWizardStepModel>();
	
	/**
	 * Returns null when neither the history nor the skipped steps holds an instance of clazz.
	 */
	public <T extends ClcWizardStepModel> T findStepModel(final ClcWizardModel wizardModel, final Class<T> clazz) {
		final Collection<ClcWizardStepModel> stepHistory = wizardModel.getStepHistory();
		T byStepHistory=findStepModel(stepHistory, clazz);
		if(byStepHistory!=null)return byStepHistory;
		T bySkipped=findStepModel(skippedSteps, clazz);
		if(bySkipped!=null)return bySkipped;
		return null;
	}

	private static <T extends ClcWizardStepModel> T findStepModel(Collection<ClcWizardStepModel> steps, final Class<T> clazz) {

		// Uses isInstance, so a subclass of clazz also matches.
		for( final ClcWizardStepModel step : steps ) {
			if( clazz.isInstance( step ) ) {
				return clazz.cast( step );
			}
		}
		return null;
	}

	/**
	 * Steps must be recorded here to be findable once they are absent from the step history.
	 */
	public void skippedStep(ClcWizardStepModel skippedStep) {
		skippedSteps.add(skippedStep);	
	}

}
