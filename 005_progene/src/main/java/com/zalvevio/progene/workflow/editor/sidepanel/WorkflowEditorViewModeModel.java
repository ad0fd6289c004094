/*
 * Holds five workflow editor view flags: collapse, highlight, rulers, auto layout and edges in
 * background. It persists them through State under fixed keys, with false as the default for each.
 * Setters notify model listeners through fireModelChanged with a CollapseChangeEvent or a typed
 * WorkflowBooleanChangeEvent. As a graph listener, the model copies user-triggered highlight
 * changes and whole-graph collapse events into its flags.
 */
package com.zalvevio.progene.workflow.editor.sidepanel;

import com.zalvevio.api.base.util.State;
import com.zalvevio.api.free.editors.framework.sidepanel.SidePanelModel;
import com.zalvevio.progene.workflow.editor.graph.WorkflowGraphEditorListener;
import com.zalvevio.progene.workflow.editor.graph.WorkflowGraphListener;

public final class WorkflowEditorViewModeModel extends SidePanelModel 
implements WorkflowGraphEditorListener, WorkflowGraphListener{
	
	private static final String KEY_COLLAPSE ="workflow-editor-key-collapse"; 
	private static final String KEY_MINIMIZE ="workflow-editor-key-minimize"; 
	private static final String KEY_RULERS ="workflow-editor-key-rulers"; 
	private static final String KEY_AUTO_LAYOUT ="workflow-editor-key-auto-layout"; 
	private static final String KEY_EDGES_IN_BACKGROUND ="workflow-editor-key-edges-background"; 
	
	private static final String TITLE = "View mode";
	private boolean collapse;
	private boolean highlighted;
	private boolean rulers;
	private boolean autoLayout;
	private boolean edgesInBackground;
	
	public WorkflowEditorViewModeModel() {
		super(TITLE);
	}
	
	@Override
	protected void loadModel(State state) {
		// Fields are assigned directly here, so loading fires no change events.
		this.collapse = (Boolean)state.get(KEY_COLLAPSE, Boolean.class, Boolean.FALSE);
		// The highlight flag is stored under KEY_MINIMIZE in both loadModel and saveModel; the two
		// must stay paired or saved states stop restoring it.
		this.highlighted = (Boolean)state.get(KEY_MINIMIZE, Boolean.class, Boolean.FALSE);
		this.rulers = (Boolean)state.get(KEY_RULERS, Boolean.class, Boolean.FALSE);
		this.autoLayout = (Boolean)state.get(KEY_AUTO_LAYOUT, Boolean.class, Boolean.FALSE);
		this.edgesInBackground = (Boolean)state.get(KEY_EDGES_IN_BACKGROUND, Boolean.class, Boolean.FALSE);
	}

	@Override
	protected State saveModel() {
		State s = new State();
		s.put(KEY_COLLAPSE, collapse);
		s.put(KEY_MINIMIZE, highlighted);
		s.put(KEY_RULERS, rulers);
		s.put(KEY_AUTO_LAYOUT, autoLayout);
		s.put(KEY_EDGES_IN_BACKGROUND, edgesInBackground);
		return s;
	}

	@Override
	public String getId() {
		// Identifier of this model, distinct from the outline model's id.
		return "workflow-editor-collapse-model";
	}
	
	boolean isCollapse() {
		return collapse;
	}
	
	boolean areEdgesInBackground() {
		return edgesInBackground;
	}
	
	/**
	 * Fires on every call, even when the value is unchanged, unlike setHighlight.
	 */
	void setCollapse(boolean collapse) {
		this.collapse = collapse;
		this.fireModelChanged(new CollapseChangeEvent(collapse, true));
	}
	
	/**
	 * Each setter fires its own event, so a reset sends up to five notifications; the highlight
	 * one is sent only if highlight was set.
	 */
	public void resetToDefault() {
		this.setCollapse(false);
		this.setHighlight(false);
		this.setRulersActive(false);
		this.setAutoLayout(false);
		this.setEdgesInBackground(false);
	}

	void setRulersActive(boolean rulers) {
		this.rulers = rulers;
		fireModelChanged(new WorkflowBooleanChangeEvent(rulers, WorkflowBooleanChangeEvent.ChangeType.Ruler));
	}
	
	void setAutoLayout(boolean b) {
		this.autoLayout = b;
		fireModelChanged(new WorkflowBooleanChangeEvent(autoLayout, WorkflowBooleanChangeEvent.ChangeType.Layout));		
	}
	
	void setEdgesInBackground(boolean b) {
		this.edgesInBackground = b;
		fireModelChanged(new WorkflowBooleanChangeEvent(edgesInBackground, WorkflowBooleanChangeEvent.ChangeType.Edges));
	}
	
	boolean isAutoLayout() {
		return autoLayout;
	}
	
	boolean isRulersActive() {
		return rulers;
	}
	
	boolean isHighlighted() {
		return highlighted;
	}
	
	/**
	 * Fires only when the value actually differs, so repeated calls with the same value send no
	 * event.
	 */
	void setHighlight(boolean b) {
		if(highlighted != b) {
			highlighted = b;
			fireModelChanged(new WorkflowBooleanChangeEvent(highlighted, WorkflowBooleanChangeEvent.ChangeType.Highlight));
		}
	}
	
	@Override
	public void highlighted(boolean highlighting, boolean user) {
		if(user) {
			setHighlight(highlighting);
		}
	}

	@Override
	public void graphChanged(Object evt) {
		if(evt instanceof CollapseChangeEvent) {
			CollapseChangeEvent collapseInput = (CollapseChangeEvent)evt;
			if(collapseInput.isWholeGraph()) {
				setCollapse(collapseInput.isSet());
			}
		}
	}
}
