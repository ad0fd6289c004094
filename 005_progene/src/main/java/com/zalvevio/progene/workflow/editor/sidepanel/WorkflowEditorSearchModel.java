/*
 * A side-panel model titled Find that starts out expanded and keeps no state: loadModel ignores
 * what it receives, and saveModel always returns a new empty State.
 */
package com.zalvevio.progene.workflow.editor.sidepanel;

import com.zalvevio.api.base.util.State;
import com.zalvevio.api.free.editors.framework.sidepanel.SidePanelModel;

public class WorkflowEditorSearchModel extends SidePanelModel {

	public WorkflowEditorSearchModel() {
		super("Find");
		setExpanded(true);
	}

	@Override
	protected void loadModel(final State state) {
		// No storage.
		
	}

	@Override
	protected State saveModel() {
		// No storage.
		return new State();
	}

	@Override
	public String getId() {
		return "workflow-editor-search-model";
	}

}
