/*
 * Adds the action that opens a wizard for downloading BLAST databases to the BLAST action group,
 * unless the policy entry for NCBI BLAST downloads forbids it. At start-up, initInner maps the
 * action key to the algorithm's class key and registers the action for remote execution with a
 * step provider. When run locally, the wizard opens with the single step built in getFirstStep.
 * When run remotely, the provider puts a step with the same database-choosing view in place of the
 * next step. Both steps show a DownloadBlastDatabasesStepView over the algorithm parameters, built
 * with false locally and true in the injected step.
 */
package com.zalvevio.progene.blast3.action;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.clc.framework.Policy;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.publickeys.ActionToCommandTranslationMap;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;
import com.zalvevio.api.free.algorithm.RemoteAlgoExecutionEnvironmentFactoryManager;
import com.zalvevio.api.free.algorithm.wizard.AlgoWizardStepModel;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.plugins.blast.algo.DownloadBlastDatabasesAlgo;
import com.zalvevio.progene.blast3.wizard.DownloadBlastDatabasesStepView;

import org.slf4j.Logger;

public class DownloadBlastDatabasesAlgoAction extends AlgoAction {
    
    /**
     * Logger in the user-interface category, used only for failures of the policy lookup in
     * addToActionGroup.
     */
    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.UserInterface,
            DownloadBlastDatabasesAlgoAction.class.getSimpleName());
    
    private static final long serialVersionUID = 1L;
    public static final String PLUGIN_GROUP = "progene";

    @Override
    public String getClassKey() {
        // Key that initInner passes to both the command mapping and the remote-execution
        // registration.
        return "com.zalvevio.api.base.algorithm.Algo.DownloadBlastDatabasesAlgoAction3";
    }
    
    @Override
    protected void initInner() {
        // Base initialisation runs first, then the key registrations. Each of the two createAlgo
        // calls builds a fresh DownloadBlastDatabasesAlgo, read only for its class key and
        // version.
        super.initInner();
        ActionToCommandTranslationMap.registerCommandIDforAction(getClassKey(), createAlgo().getClassKey());
        RemoteAlgoExecutionEnvironmentFactoryManager.registerForRemoteExecution(getClassKey(), createAlgo().getVersion(), getRemoteInjectedStepProvider());
    }

    private AlgoExecutionEnvironment.StepProvider getRemoteInjectedStepProvider() {
        // The environment calls getNextStep with the step that would come next and the one after
        // it. The returned step takes the place of nextStep and is given nextNextStep as its
        // following step.
        return new AlgoExecutionEnvironment.StepProvider() {
            @Override
            public ClcWizardStepModel getNextStep(AlgoExecutionEnvironment algoExecutionEnvironment, AlgoParameters parameters, ClcWizardStepModel nextStep, ClcWizardStepModel nextNextStep) {
                AlgoWizardStepModel injectedStep = new AlgoWizardStepModel(parameters, nextNextStep) {
                    @Override
                    public String getUniqueStepID() {
                        // Reuses the id of the step this injected step stands in for
                        return nextStep.getUniqueStepID();
                    }
                    
                    @Override
                    public String getShortDescription() {
                        return nextStep.getShortDescription();
                    }
                };
                // The view gets true in the injected remote step, while getFirstStep builds the
                // same view with false.
                injectedStep.setView(new DownloadBlastDatabasesStepView(injectedStep, getManager(), true));
                injectedStep.setDescription("Choose databases to download");
                return injectedStep;
            }
        };
    }


    @Override
    public ClcWizardStepModel getFirstStep(AlgoParameters defaultAlgoParameters, ClcWizardStepModel nextStep) {
        // The nextStep argument is not handed on; null is given as the following step instead.
        AlgoWizardStepModel mdl = new AlgoWizardStepModel(defaultAlgoParameters, null) {
            @Override
            public String getShortDescription() {
                return "Choose databases to download";
            }
            
            @Override
            public String getUniqueStepID() {
                // Fixed id for the local step, whereas the injected remote step reuses the id of
                // the step it replaces.
                return "dasodasoidio42349";
            }
        };
        mdl.setView(new DownloadBlastDatabasesStepView(mdl, getManager(), false));
        mdl.setDescription("Choose databases to download");
        return mdl;
    }
    
    
    @Override
    protected void addToActionGroup() {
        ActionGroup g = manager.getActionManager().findActionGroup(PublicActionGroupKeys.BLAST_ACTIONGROUP_KEY);
        // If the BLAST action group is not found, the action is simply not added.
        if (g != null) {
            // Defaults to allowed, so if the policy lookup throws, the exception is logged and the
            // action is still added. Only an explicit false from the policy keeps it out of the
            // group.
            boolean allowed = true;
            try {
                allowed = Policy.getInstance().getPolicyEntryAllowed("ncbi_blast_download");
            } catch (Exception e) {
                LOGGER.error("", e);
            }
            if(allowed) {
                g.addAction(this);
            }
        }
    }

    @Override
    public Algo createAlgo() {
        return new DownloadBlastDatabasesAlgo(manager);
    }

    @Override
    public ClcIcon createIcon() {
        return super.createIcon("clcobjects/download_from_web");
    }
    
    @Override
    public MultiSelectRestrictor createRestrictor(AlgoAction.WarningReceptor warningReceptor) {
        return null;
    }

    @Override
    protected String getHelpPropertyID() {
        return "Download_NCBI_pre_formatted_BLAST_databases";
    }

    @Override
    public String getName() {
        return "Download BLAST Databases";
    }
    
    @Override
    public String getToolTip() {
        return "Download many popular pre-formatted databases, " +
                "which are available from the NCBI";
    }

}
