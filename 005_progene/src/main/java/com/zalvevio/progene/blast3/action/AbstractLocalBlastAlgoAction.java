/*
 * Base for actions that run BLAST on the local machine, building a two-page wizard and history
 * entries. getFirstStep first checks the NCBI configuration, then returns a program-and-target
 * page whose next page is the parameter page, which leads on to the caller's step. Batch execution
 * is turned off, and subclasses can extend the history entry through a hook.
 */
package com.zalvevio.progene.blast3.action;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.wizard.AlgoWizardStepModel;
import com.zalvevio.api.free.datatypes.batch.AlgoLog;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.plugins.blast.algo.BlastAlgoTools;
import com.zalvevio.progene.blast3.wizard.LocalParametersStepView;
import com.zalvevio.progene.blast3.wizard.LocalProgramStepView;

public abstract class AbstractLocalBlastAlgoAction extends AlgoAction {

    private static final long serialVersionUID = 1110991653977496139L;

    public static final String PLUGIN_GROUP = "progene";

    protected final HistoryEntry getLogHistoryEntry(AlgoLog algoLog, Algo algo) {
	// Works as in the external base, except that BlastAlgoTools is given true instead of false.
	HistoryEntry historyEntry = BlastAlgoTools.getHistoryEntry(algoLog, algo, true);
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

    protected String getHelpPropertyID() {
	return "LocalBlastAction";
    }

    @Override
    public ClcWizardStepModel getFirstStep(final AlgoParameters defaultAlgoParameters,
                                           ClcWizardStepModel nextStep) {
        // Runs each time the wizard is opened, before any page is built.
        NCBIConfigurationCheck.checkNCBIConfig(getManager());

	// Built first because it becomes the next step of the program page returned below.
	AlgoWizardStepModel paramStepModel = new AlgoWizardStepModel(defaultAlgoParameters, nextStep) {

	    @Override
	    public String getUniqueStepID() {
		return "params"; //$NON-NLS-1$
	    }

	    @Override
	    public String getShortDescription() {
		return "Set BLAST parameters"; //$NON-NLS-1$
	    }

	    public String getDescription() {
		return getShortDescription();
	    }

	};

	paramStepModel.setView(new LocalParametersStepView(paramStepModel, getManager()));

	AlgoWizardStepModel algoWizardStepModel = new AlgoWizardStepModel(defaultAlgoParameters,
	        paramStepModel) {

	    @Override
	    public String getUniqueStepID() {
		return "Program"; //$NON-NLS-1$
	    }

	    @Override
	    public String getShortDescription() {
		return "Choose program and target"; //$NON-NLS-1$
	    }

	    public String getDescription() {
		return getShortDescription();
	    }

	};

	algoWizardStepModel.setView(new LocalProgramStepView(algoWizardStepModel, getManager()));
	return algoWizardStepModel;

    }
}
