/*
 * Builds a launch wizard for a guide workflow, fills it with the settings last saved for that
 * workflow in the user's guide state, and shows it in a dialog. Settings are kept per workflow
 * under a child key made from the guide workflow id. When the wizard reports a launch, its current
 * state is written back under the same key. The caller's callback is registered after that save
 * callback. The global restriction block covers model setup and the whole dialog call.
 */
package com.zalvevio.progene.workflow.guide.launch;

import com.zalvevio.api.base.util.State;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideWorkflow;
import com.zalvevio.api.free.gui.components.GlobalRestrictionManager;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.workflow.guide.WorkflowGuideUserStateHolder;

import java.awt.Window;

public class WorkflowLauncher {

    private final WorkbenchManager manager;
    private final Window owner;
    private final String title;
    private final WorkflowGuideWorkflow guideWorkflow;
    private final Workflow workflow;
    private final WorkflowLaunchedCallback launchedCallback;
    private final WorkflowGuideUserStateHolder userStateHolder;

    public WorkflowLauncher(WorkbenchManager manager, Window owner, String title, WorkflowGuideWorkflow guideWorkflow, Workflow workflow, WorkflowLaunchedCallback launchedCallback,
                            WorkflowGuideUserStateHolder userStateHolder) {
        this.manager = manager;
        this.owner = owner;
        this.guideWorkflow = guideWorkflow;
        this.workflow = workflow;
        this.title = title;
        this.launchedCallback = launchedCallback;
        this.userStateHolder = userStateHolder;
    }

    /**
     * The finally block ends the restriction block even if building the model or showing the
     * dialog throws, so startBlock and endBlock always stay paired.
     */
    public void startRunWizard() {
        GlobalRestrictionManager.startBlock();
        try {
            WorkflowLaunchWizardModel wizardModel = new WorkflowLaunchWizardModel(manager, title, guideWorkflow, workflow);
            State state = userStateHolder.getState();
            String stateKey = getStateKey();
            // Reads the child saved under this workflow's key, for example "launch-abc" for id
            // abc, so each workflow restores only its own earlier settings.
            State wizardStateToLoad = state.getChild(stateKey);
            wizardModel.loadState(wizardStateToLoad);
            // Remember the wizard's settings for this workflow once it has been launched
            wizardModel.addLaunchedCallback(() -> {
                State wizardStateToSave = wizardModel.saveState();
                // Writes into the same State object read above, under the same key, so the next
                // launch of this workflow starts from these settings.
                state.putChild(stateKey, wizardStateToSave);
            });
            wizardModel.addLaunchedCallback(launchedCallback);
            wizardModel.skipExeEnvStepIfSoConfigured();
            ClcWizardDialog dialog = new ClcWizardDialog(owner, wizardModel);
            dialog.setVisible(true);
        } finally {
            GlobalRestrictionManager.endBlock();
        }
    }

    /**
     * Prefixing the id keeps these entries apart from other children of the shared user state.
     */
    private String getStateKey() {
        return "launch-" + guideWorkflow.getWorkflowId();
    }

}
