/*
 * Wraps one ClcWorkflowGraphStyles loaded from a design resource and turns it into typed settings
 * for the workflow editor: grid options, execution-state colors, the design name and description,
 * and settings objects for each element, port and edge kind. getElementSettings maps a workflow
 * element to a style name by checking, in order, control status, branching, input or output role,
 * and whether its parameters changed. The edge style in use is kept in a field here, not in the
 * stylesheet. Every settings object shares the same styles instance, so later edits made through
 * change show in objects already handed out.
 */
package com.zalvevio.progene.workflow.editor.graph.design;

import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowHandler;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.free.gui.CLCStyles;
import com.zalvevio.plugins.workflow.AlgoWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowHandler;
import com.mxgraph.util.mxConstants;

import java.awt.Color;
import java.util.Map;

/**
 * The design used by the workflow graph component. It specifies different
 * defaults such as sizes, colors, offsets etc.
 *
 */
public final class WorkflowDesign {

	private final ClcWorkflowGraphStyles styles;
	/**
	 * Name of the edge style used by edgeSettings and isBendableEdge; only change with
	 * mxConstants.STYLE_EDGE replaces it.
	 */
	private String currentEdge = WorkflowGraphConstants.EDGE;

	public WorkflowDesign(String resource) {
		styles = new ClcWorkflowGraphStyles(resource);
	}

	/**
	 * @return true if the current edge is an elbow edge
	 */
	public boolean isBendableEdge() {
		return WorkflowGraphConstants.ELBOW_EDGE.equals(currentEdge);
	}

	/**
	 * @return The background color of the canvas
	 */
	public final Color getEditorBackground() {
		return CLCStyles.COLOR_BASE;
	}

	/**
	 * Each grid getter reads the grid category. It falls back to the WorkflowGraphConstants
	 * default when the key is missing, or when a number or color can't be parsed.
	 */
	public final boolean getGridEnable() {

		return styles.booleanValue(WorkflowGraphConstants.CATEGORY_GRID, WorkflowGraphConstants.GRID_ENABLED, WorkflowGraphConstants.DEFAULT_GRID_ENABLED);
	}

	public final int getDefaultGridSize() {

		return styles.intValue(WorkflowGraphConstants.CATEGORY_GRID, WorkflowGraphConstants.GRID_SIZE, WorkflowGraphConstants.DEFAULT_GRID_SIZE);
	}

	public final int getDefaultGridStyle() {
		
		return styles.intValue(WorkflowGraphConstants.CATEGORY_GRID, WorkflowGraphConstants.GRID_STYLE, WorkflowGraphConstants.DEFAULT_GRID_STYLE);
	}

	public final Color getDefaultGridColor() {

		return styles.colorValue(WorkflowGraphConstants.CATEGORY_GRID, WorkflowGraphConstants.GRID_COLOR, WorkflowGraphConstants.DEFAULT_GRID_COLOR);
	}
	
	public final Color getModifyingChannelColor() {
		return styles.colorValue(WorkflowGraphConstants.CATEGORY_GENERAL, WorkflowGraphConstants.MODIFYING_CHANNEL, WorkflowGraphConstants.DEFAULT_MODIFYING_CHANNEL_COLOR);
	}
	
	///////// WORKFLOW EXECUTION ///////////////////////////////
	public final Color elementDoneRunningColor() {
		return styles.colorValue(WorkflowGraphConstants.CATEGORY_GENERAL, WorkflowGraphConstants.ELEMENT_DONE_RUNNING, WorkflowGraphConstants.DEFAULT_ELEMENT_DONE_RUNNING_COLOR);
	}
	
	public final Color elementFailedRunningColor() {
		return styles.colorValue(WorkflowGraphConstants.CATEGORY_GENERAL, WorkflowGraphConstants.ELEMENT_FAILED_RUNNING, WorkflowGraphConstants.DEFAULT_ELEMENT_FAILED_RUNNING_COLOR);
	}
	
	public final Color elementNotRunColor() {
		return styles.colorValue(WorkflowGraphConstants.CATEGORY_GENERAL, WorkflowGraphConstants.ELEMENT_NOT_RUN, WorkflowGraphConstants.DEFAULT_ELEMENT_NOT_RUN_COLOR);
	}
	
	public final Color elementNotYetRunningColor() {
		return styles.colorValue(WorkflowGraphConstants.CATEGORY_GENERAL, WorkflowGraphConstants.ELEMENT_NOT_YET_RUN, WorkflowGraphConstants.DEFAULT_ELEMENT_NOT_RUN_YET_COLOR);
	}
	
	public final Color elementRunningColor() {
		return styles.colorValue(WorkflowGraphConstants.CATEGORY_GENERAL, WorkflowGraphConstants.ELEMENT_RUNNING, WorkflowGraphConstants.DEFAULT_ELEMENT_RUNNING_COLOR);
	}
	///////////////////////////////////////////////////////////

	public final WorkflowElementUiSettings getElementSettings(WorkflowElement element) {
		// Checks run in order and the first match wins: null, control action, branching algorithm
		// element, input, output, then plain. changed is true only for editable elements whose
		// parameters changed. For example, a changed input element that passes isInputAction gets
		// CONFIGURED_INPUT_ELEMENT, while one that fails it gets INPUT_ELEMENT even though it
		// changed.
		if (element == null) {
			return new WorkflowElementUiSettings(styles, WorkflowGraphConstants.ELEMENT);
		}

		boolean changed = (element instanceof EditableWorkflowElement) && ((EditableWorkflowElement) element).haveParametersChanged();
		if (WorkflowBaseTool.isControlAction(element)) {
			if (changed) {
				return new WorkflowElementUiSettings(styles, WorkflowGraphConstants.CONFIGURED_CONTROL_ELEMENT);
			} else {
				return new WorkflowElementUiSettings(styles, WorkflowGraphConstants.CONTROL_ELEMENT);
			}
		} else if (element instanceof AlgoWorkflowElement) {
			AlgoWorkflowElement algoElement = (AlgoWorkflowElement) element;
			if (algoElement.isBranching()) {
				if (changed) {
					return new WorkflowElementUiSettings(styles, WorkflowGraphConstants.CONFIGURED_CONTROL_ELEMENT);
				} else {
					return new WorkflowElementUiSettings(styles, WorkflowGraphConstants.CONTROL_ELEMENT);
				}
			}
		}

		if (element.isInput()) {
			if (WorkflowBaseTool.isInputAction(element) && changed) {
				return new WorkflowElementUiSettings(styles, WorkflowGraphConstants.CONFIGURED_INPUT_ELEMENT);
			} else {
				return new WorkflowElementUiSettings(styles, WorkflowGraphConstants.INPUT_ELEMENT);
			}
		}
		else if (element.isOutput()) {
			if (WorkflowBaseTool.isOutputAction(element) && changed) {
				return new WorkflowElementUiSettings(styles, WorkflowGraphConstants.CHANGED_OUTPUT_ELEMENT);
			} 
			else {
				return new WorkflowElementUiSettings(styles, WorkflowGraphConstants.OUTPUT_ELEMENT);
			}
		}
		
		if (changed) {
			return new WorkflowElementUiSettings(styles, WorkflowGraphConstants.CONFIGURED_ELEMENT);
		} else {
			return new WorkflowElementUiSettings(styles, WorkflowGraphConstants.ELEMENT);
		}

	}
	
	
	/**
	 * Each call builds a new settings object over the shared styles.
	 */
	public final WorkflowElementUiSettings getGroupUISettings() {
		return new WorkflowElementUiSettings(styles, WorkflowGraphConstants.GROUP_ELEMENT);
	}

	public final WorkflowElementUiSettings getInputPortSettings() {
		return new WorkflowInputPortUiSettings(styles);
	}

	public final WorkflowElementUiSettings getOutputPortSettings() {
		return new WorkflowOutputPortUiSettings(styles);
	}
	
	public final WorkflowElementUiSettings getParameterPortSettings() {
		return new WorkflowParameterPortUiSettings(styles);
	}

	/**
	 * Takes the edge style current at call time. The returned object keeps that name even if
	 * currentEdge changes later.
	 */
	public final WorkflowEdgeSettings edgeSettings() {
		return new WorkflowEdgeSettings(styles, currentEdge);
	}

	/**
	 * Copy edges use COPY_EDGE whatever currentEdge is.
	 */
	public final WorkflowEdgeSettings copyEdgeSettings() {
		return new WorkflowEdgeSettings(styles, WorkflowGraphConstants.COPY_EDGE);
	}

	@Override
	public final String toString() {
		return getName();
	}

	/**
	 * @return The name of the design
	 */
	public String getName() {
		return styles.stringValue(WorkflowGraphConstants.CATEGORY_BASIC, WorkflowGraphConstants.NAME, "workflow design");
	}

	/**
	 * @return The description of the design
	 */
	public String getDescription() {
		return styles.stringValue(WorkflowGraphConstants.CATEGORY_BASIC, WorkflowGraphConstants.DESCRIPTION, "workflow design");
	}

	/**
	 * For the STYLE_EDGE key, affectedId is ignored and only currentEdge is swapped; the value
	 * must be a String naming an edge style. Every other key goes to the stylesheet, and the call
	 * returns whether anything changed there.
	 */
	public boolean change(String affectedId, String key, Object value) {
		if (mxConstants.STYLE_EDGE.equals(key)) {
			currentEdge = (String) value; // Special case
			return true;
		}
		return styles.change(affectedId, key, value);
	}

	/**
	 * A handler connected as a parameter gets parameter-port settings before isOutput is looked
	 * at. A null channel is decided by isOutput alone.
	 */
	public WorkflowElementUiSettings getPortSetting(boolean isOutput, EditableWorkflowHandler channel) {
		if(channel != null && channel.getConnectedType() == WorkflowHandler.ConnectedType.PARAMETER) {
			return this.getParameterPortSettings();
		}
		return isOutput ? getOutputPortSettings() : getInputPortSettings();
	}
	
	/**
	 * Parses the style, sets one key and rebuilds the string. For example, 'a=1;b=2;' with key b
	 * and value 3 gives a=1 and b=3, each followed by ';'. A Color value is written as unsigned
	 * ARGB hex.
	 */
	public String changeStyleString(String style, String key, Object value) {
		Map<String, Object> buildFromString = styles.buildFromString(style);
		buildFromString.put(key, value);
		return styles.buildAsString(buildFromString);
	}

}
