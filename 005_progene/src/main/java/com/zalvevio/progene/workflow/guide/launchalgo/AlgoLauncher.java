/*
 * Opens the algorithm launch wizard as a dialog and keeps its state from one launch to the next.
 * The algo is created once, in the constructor. startRunWizard builds the wizard model and loads
 * the saved child state. It registers a callback that stores the wizard state when the algo is
 * launched, then adds the caller's callback and shows the dialog. A global restriction block
 * surrounds all of this and is ended in finally, even if building the model throws.
 */
package com.zalvevio.progene.workflow.guide.launchalgo;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.util.State;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideAlgo;
import com.zalvevio.api.free.gui.components.GlobalRestrictionManager;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.workflow.guide.WorkflowGuideUserStateHolder;

import java.awt.Window;

/**
 * The main entrance to the launch of an algo. Controls the wizard that controls how the algo is executed.
 */
public class AlgoLauncher {
	private final WorkbenchManager manager;
	private final Window owner;
	private final String title;
	private final WorkflowGuideAlgo guideAlgo;
	private final Algo algo;
	private final AlgoLaunchedCallback launchedCallback;
	private final WorkflowGuideUserStateHolder userStateHolder;

	public AlgoLauncher(
			final WorkbenchManager manager,
			final Window owner,
			final String title,
			final WorkflowGuideAlgo guideAlgo,
			final AlgoLaunchedCallback launchedCallback,
			final WorkflowGuideUserStateHolder userStateHolder
	) {
		this.manager = manager;
		this.owner = owner;
		this.title = title;
		this.guideAlgo = guideAlgo;
		// Created once per launcher and reused by every startRunWizard call.
		algo = guideAlgo.createAlgo(manager);
		this.launchedCallback = launchedCallback;
		this.userStateHolder = userStateHolder;
	}

	public void startRunWizard() {
		GlobalRestrictionManager.startBlock();
		try {
			AlgoLaunchWizardModel wizardModel = new AlgoLaunchWizardModel(manager, title, guideAlgo, algo);
			State state = userStateHolder.getState();
			String stateKey = getStateKey();
			State wizardStateToLoad = state.getChild(stateKey);
			wizardModel.loadState(wizardStateToLoad);
			wizardModel.addLaunchedCallback(
					() -> {
						// State is stored only when the algo is launched; cancelling leaves the
						// stored state unchanged.
						State wizardStateToSave = wizardModel.saveState();
						state.putChild(stateKey, wizardStateToSave);
					}
			);
			wizardModel.addLaunchedCallback(launchedCallback);
			wizardModel.skipExeEnvStepIfSoConfigured();
			ClcWizardDialog dialog = new ClcWizardDialog(owner, wizardModel);
			dialog.setVisible(true);
		} finally {
			GlobalRestrictionManager.endBlock();
		}
	}

	private String getStateKey() {
		// With class key "k" and caption "Run", the key is "launchalgo-k-Run", so guides sharing
		// an algo class key but with different captions keep separate state.
		return "launchalgo-" + algo.getClassKey() + "-" + guideAlgo.getCaption();
	}
}
