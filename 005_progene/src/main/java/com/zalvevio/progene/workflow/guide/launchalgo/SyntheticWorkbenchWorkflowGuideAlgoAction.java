/*
 * Wraps a WorkflowGuideAlgo as an AlgoAction so the guide's algorithm can be launched as a
 * workbench action. The class key comes from the constructor, the name comes from the guide's
 * caption, and createAlgo hands the work to the guide using this action's manager.
 */
package com.zalvevio.progene.workflow.guide.launchalgo;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.clc.workflow.guide.WorkflowGuideAlgo;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.icon.ClcIcon;

class SyntheticWorkbenchWorkflowGuideAlgoAction extends AlgoAction {

	private static final long serialVersionUID = 1L;

	private final String classKey;
	private final WorkflowGuideAlgo guideAlgo;

	public SyntheticWorkbenchWorkflowGuideAlgoAction(String classKey, WorkflowGuideAlgo guideAlgo) {
		this.classKey = classKey;
		this.guideAlgo = guideAlgo;
	}

	@Override
	public String getClassKey() {
		return classKey;
	}

	protected void addToActionGroup() {
		// This action is not added to any action group.
	}

	@Override
	public Algo createAlgo() {
		// Builds a new Algo from the guide on each call, passing the manager returned by
		// getManager().
		return guideAlgo.createAlgo(getManager());
	}

	public MultiSelectRestrictor createRestrictor(WarningReceptor warningReceptor) {
		throw new UnsupportedOperationException("Did not expect this to be called");
	}

	@Override
	public String getName() {
		return guideAlgo.getCaption();
	}

	@Override
	protected ClcIcon createIcon() {
		return super.createIcon();
	}
}
