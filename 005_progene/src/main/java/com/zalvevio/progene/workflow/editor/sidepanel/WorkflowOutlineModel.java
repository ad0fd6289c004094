/*
 * Side panel model titled "Minimap", expanded from the start, with nothing to persist: loadModel
 * ignores the state and saveModel returns null.
 */
package com.zalvevio.progene.workflow.editor.sidepanel;

import com.zalvevio.api.base.util.State;
import com.zalvevio.api.free.editors.framework.sidepanel.SidePanelModel;

public final class WorkflowOutlineModel extends SidePanelModel {

	public WorkflowOutlineModel() {
		super("Minimap");
		this.setExpanded(true);
	}

	@Override
	protected void loadModel(State state) {
	}

	@Override
	protected State saveModel() {
		return null;
	}

	@Override
	public String getId() {
		return "workflow-editor-outline-model";
	}
}
