/*
 * Base for actions that run BLAST against an external service, building a two-page wizard and
 * history entries. getFirstStep returns a program page whose next page is a parameter page, which
 * in turn leads to the step the caller supplies. Each page's restoreToFactory generates defaults
 * from BlastParameterFactory into a fresh parameter set and copies back only the keys that page
 * owns. The program page owns the wizard keys plus Database, and the parameter page owns the
 * program's remaining keys. Batch execution is turned off, and subclasses can add to the history
 * entry through a hook.
 */
package com.zalvevio.progene.blast3.action;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.blast.BlastProgram;
import com.zalvevio.api.base.algorithm.blast.parameters.ExternalBlastProgramAlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.clc.algorithms.parameter.blast.BlastParameterFactory;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.wizard.AlgoWizardStepModel;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.batch.AlgoLog;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.plugins.blast.Btools;
import com.zalvevio.plugins.blast.algo.BlastAlgoTools;
import com.zalvevio.progene.blast3.wizard.ExternalParametersStepView;
import com.zalvevio.progene.blast3.wizard.ExternalProgramStepView;

import java.util.LinkedHashSet;
import java.util.Set;

public abstract class AbstractExternalBlastAlgoAction extends AlgoAction {

    private static final long serialVersionUID = 1L;

    public static final String PLUGIN_GROUP = "progene";

    /**
     * Passes false to BlastAlgoTools, then calls the overridable hook; being final, the hook is
     * the only way for subclasses to change the entry.
     */
    protected final HistoryEntry getLogHistoryEntry(AlgoLog algoLog, Algo algo) {
	HistoryEntry historyEntry = BlastAlgoTools.getHistoryEntry(algoLog, algo, false);
	addAdditionalInformationToHistoryEntry(historyEntry);
	return historyEntry;
    }

    /**
     * Overriding methods may add further information to history entry here.
     * 
     * @param historyEntry
     *            The history entry
     */
    protected void addAdditionalInformationToHistoryEntry(HistoryEntry historyEntry) {
    }

    @Override
    protected boolean canDoBatchExecution() {
	return false;
    }

    @Override
    public ClcWizardStepModel getFirstStep(final AlgoParameters defaultAlgoParameters,
            ClcWizardStepModel nextStep) {

	// The parameter page is built first because the program page needs it as its next step.
	final AlgoWizardStepModel paramModel = new AlgoWizardStepModel(defaultAlgoParameters,
	        nextStep) {

	    @Override
	    public String getUniqueStepID() {
		return "EntreParams"; //$NON-NLS-1$
	    }

	    @Override
	    public String getShortDescription() {
		return "Set BLAST parameters"; //$NON-NLS-1$
	    }

	    // Reads the program currently set in the shared default parameters, so this page follows
	    // whatever the program page selected.
	    private BlastProgram getBlastProgram() {
		final ExternalBlastProgramAlgoParameters algoParameters = 
			new ExternalBlastProgramAlgoParameters(defaultAlgoParameters);

		return algoParameters.getBlastProgram();
	    }

	    @Override
	    public void restoreToFactory() {
		super.restoreToFactory();
		
		// Defaults are generated into a throwaway parameter set and then copied across, so keys
		// this page does not own keep their values.
		AlgoParameters algoParameters = new AlgoParameters();
		
		
		BlastParameterFactory.getExternalBlastParameters(getBlastProgram(), algoParameters).
			setToDefault();
		
		getParameters().restoreFromMap(algoParameters.asMapForKeys(getParameterKeys()));
	    }

	    private Set<String> getParameterKeys() {
		final Set<String> keys = new LinkedHashSet<String>(BlastParameterFactory
		        .getExternalBlastParameters(getBlastProgram(),
		                new AlgoParameters()).getKeys());

		// Database is left to the program page, so resetting this page never resets the chosen
		// target.
		keys.remove("Database");

		return keys;
	    }

	};

	paramModel.setView(new ExternalParametersStepView(paramModel, getManager()));

	// Program page, returned as the wizard's first step.
	final AlgoWizardStepModel algoWizardStepModel = new AlgoWizardStepModel(
		defaultAlgoParameters, paramModel) {

	    @Override
	    public String getUniqueStepID() {
		return "Program"; //$NON-NLS-1$
	    }

	    @Override
	    public String getShortDescription() {
		return "Choose program"; //$NON-NLS-1$
	    }

	    public String getDescription() {
		return getShortDescription();
	    }

	    private Set<String> getParameterKeys() {
		final Set<String> keysForWizard = new LinkedHashSet<String>(
		        ExternalBlastProgramAlgoParameters.getKeysForWizard());

		keysForWizard.add("Database");

		return keysForWizard;
	    }

	    @Override
	    public void restoreToFactory() {

		final AlgoParameters parameters = getParameters();
		super.restoreToFactory();
		// Uses the first selected object, so at least one object must be selected; a protein input
		// resets to blastp defaults and anything else to blastn.
		final ClcObject clcObject = getSelectedObjects()[0];
		final boolean isProtein = Btools.isProtein(clcObject);

		final AlgoParameters algoParameters = new AlgoParameters();
		if (isProtein)
		    BlastParameterFactory.getExternalBlastParameters(BlastProgram.blastp,
		            algoParameters).setToDefault();
		else
		    BlastParameterFactory.getExternalBlastParameters(BlastProgram.blastn,
		            algoParameters).setToDefault();

		// Only the wizard keys plus Database are restored, leaving the parameter page's values as
		// they were.
		parameters.restoreFromMap(algoParameters.asMapForKeys(getParameterKeys()));
	    }

	};

	algoWizardStepModel.setView(new ExternalProgramStepView(algoWizardStepModel, getManager()));

	return algoWizardStepModel;

    }

    protected String getHelpPropertyID() {
	return "ExternalBlastAction";
    }

}
