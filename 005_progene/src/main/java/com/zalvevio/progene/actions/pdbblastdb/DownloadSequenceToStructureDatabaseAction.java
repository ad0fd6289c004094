/*
 * Adds a menu action that downloads a database of protein structure sequences by running
 * DownloadSequenceToStructureDatabaseAlgo without any input objects. initInner builds the algo,
 * and getName reads its name, so the name is only available after initialisation. Local runs get
 * their parameter step from getFirstStep, with a step view that lists local database locations.
 * Remote runs get an equivalent step injected through getStepProvider, with a view that lists
 * remote locations. Both steps carry the same step ID, and result handling always produces a log.
 */
package com.zalvevio.progene.actions.pdbblastdb;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.NoInputAlgo;
import com.zalvevio.api.base.framework.ProgramInfo;
import com.zalvevio.api.clc.actions.ActionsKeys;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.AlgoActionResultHandlingOptions;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;
import com.zalvevio.api.free.algorithm.RemoteAlgoAction;
import com.zalvevio.api.free.algorithm.wizard.AlgoWizardStepModel;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.progene.base.algo.pdbblastdb.DownloadSequenceToStructureDatabaseAlgo;

public class DownloadSequenceToStructureDatabaseAction extends RemoteAlgoAction implements  NoInputAlgo {
    
    public final static String PLUGIN_GROUP = "progene";

    private static final long serialVersionUID = 1L;


    /**
     * Used as the unique ID of both the local first step and the injected remote step, so the two
     * are treated as the same step.
     */
    private static final String INJECTED_WIZARD_STEP_ID = "DownloadSequenceToStructureDatabase";
    
    /**
     * Set in initInner and read by getName; it stays null until initialisation has run.
     */
    private Algo algo;

    @Override
    protected void configureResultHandling(
            final AlgoParameters parameter,
            final AlgoActionResultHandlingOptions options) {

        //always create a log
        options.setMakeLog(true);
        //open the result when running in the workbench
        options.openResultIfWorkbenchExecution();
    }

    /**
     * No selection restrictor is supplied, because the action implements NoInputAlgo and works on
     * no selected objects.
     */
    public MultiSelectRestrictor createRestrictor(AlgoAction.WarningReceptor warningReceptor) {
        return null;
    }

    public Algo createAlgo() {
        // Each call creates a new algo bound to this action's workbench manager.
        return new DownloadSequenceToStructureDatabaseAlgo(getManager());
    }

    //Creates the algo used for the action name
    @Override
    protected void initInner() {
        // The superclass initialisation runs first, and only then is the algo created that getName
        // relies on.
        super.initInner();
        algo = createAlgo();
    }

    //Provides the parameter step used for remote execution
    protected final AlgoExecutionEnvironment.StepProvider getStepProvider() {

        // Each call to getNextStep builds a new step whose model wraps the wizard's current
        // parameters and chains on to nextStep.
        return new AlgoExecutionEnvironment.StepProvider() {
            /**
             * Gets the step to be inserted immediately before nextStep.
             *
             * @param parameters the parameter that is being processed by the wizard
             * @return the injected parameter step
             */

            public ClcWizardStepModel getNextStep(AlgoExecutionEnvironment context,
                                                  AlgoParameters parameters,
                                                  ClcWizardStepModel prevStep,
                                                  ClcWizardStepModel nextStep) {
                AlgoWizardStepModel injectedStep = new AlgoWizardStepModel(parameters, nextStep){

                    @Override
                    public String getUniqueStepID(){
                        return INJECTED_WIZARD_STEP_ID;
                    }

                    @Override
                    public String getShortDescription() {
                        return "Set parameters";
                    }
                };

                // Passing true makes the step view fill its location list from the remote BLAST
                // instance instead of the local one.
                DownloadSequenceToStructureDatabaseStepView remoteStepView = new DownloadSequenceToStructureDatabaseStepView(injectedStep, getManager(),true);
                injectedStep.setView(remoteStepView);
                return injectedStep;
            }
        };
    }

    @Override
    public ClcWizardStepModel getFirstStep(AlgoParameters defaultAlgoParameters, ClcWizardStepModel nextStep) {
        AlgoWizardStepModel algoWizardStepModel =  new AlgoWizardStepModel(defaultAlgoParameters, nextStep){

            @Override
            public String getUniqueStepID(){
                return INJECTED_WIZARD_STEP_ID;
            }

            @Override
            public String getShortDescription() {
                return "Set parameters";
            }
        };

        // Passing false makes the step view list local BLAST database locations, matching local
        // execution.
        DownloadSequenceToStructureDatabaseStepView localStepView = new DownloadSequenceToStructureDatabaseStepView(algoWizardStepModel,getManager(), false);
        algoWizardStepModel.setView(localStepView);
        
        return algoWizardStepModel;
    }

    public double getVersion() {
        return 1.0;
    }

    public String getClassKey() {
        return ActionsKeys.DOWNLOAD_SEQUENCE_TO_STRUCTURE_DATABASE_ACTIONKEY;
    }

    @Override
    protected void addToActionGroup() {
        // The action group depends on the product: genomics products file the action under
        // functional consequences, and all others under protein analysis.
        if (ProgramInfo.isGenomicsProduct()) {
            manager.getActionManager().findActionGroup(PublicActionGroupKeys.FUNCTIONAL_CONSEQUENCES_ACTIONGROUP_KEY).addAction(this);
        } else {
            manager.getActionManager().findActionGroup(PublicActionGroupKeys.PROTEIN_ANALYSIS_ACTIONGROUP_KEY).addAction(this);
        }

    }

    public String getName() {
        return algo.getName();
    }

    public String getToolTip() {
        return "Download the latest database with curated protein structure sequences";
    }

    @Override
    public String getHelpID() {
        return "Download_sequence_to_structure_database";
    }

    public int getPreferredMenuLocation() {
        // Fixed menu position 31 within the action group.
        return 31;
    }

    @Override
    protected boolean canDoBatchExecution() {
        // Batch execution is switched off, which fits an action that takes no input objects to
        // iterate over.
        return false;
    }

    @Override
    public ClcIcon createIcon() {
        return super.createIcon("actions/download_variantsin3d");
    }

    @Override
    public final boolean isInMenu() { return true; }

    @Override
    public final boolean isInToolBar() {
        return false;
    }

}
