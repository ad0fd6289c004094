package com.zalvevio.progene.actions.gel;

import com.zalvevio.api.clc.datatypes.bioinformatics.gel.GelLane;
import com.zalvevio.api.free.actions.framework.DefaultClcAction;
import com.zalvevio.plugins.editors.graphics.gel.GelEditor;
import com.zalvevio.plugins.editors.graphics.gel.GelLaneAction;

/** An Abstract action that operates on a GelLane in a GelEditor */
public abstract class AbstractGelLaneAction extends DefaultClcAction implements GelLaneAction {
	private static final long serialVersionUID = -6792742868241946170L;

	protected GelEditor editor;

	protected GelLane lane;

	/** Plugin group */
	public static final String PLUGIN_GROUP = "progene";

	/**
	 * Sets the current context (the current lane that an action "acts on").
	 * @param editor the <code>GelEditor</code> that the current lane is displayed in
	 * @param lane The current lane of the <code>GelEditor</code>.
	 */
	public void setContext(GelEditor editor, GelLane lane) {
		this.editor = editor;
		this.lane = lane;
	}


	/**
	 * Drops both references set by setContext so a finished action no longer holds the editor or
	 * lane; setContext must run again before the action is reused.
	 */
	public void cleanup(){
		editor = null;
		lane = null;
	}

}
