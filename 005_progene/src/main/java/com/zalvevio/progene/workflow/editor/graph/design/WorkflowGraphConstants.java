/*
 * Holds the shared keys and fallback values for workflow designs. These include the default design
 * resource path, default colors and flags, the style names the stylesheet is looked up by, the
 * property keys read within those styles, and the special ids that the design's change method
 * accepts. Style names and property keys must match the names in the design XML; otherwise the
 * typed getters return these defaults.
 */
package com.zalvevio.progene.workflow.editor.graph.design;

import java.awt.Color;

public final class WorkflowGraphConstants {
	
	
	private WorkflowGraphConstants() {
		
	}
	
	/**
	 * A classpath path, in the form Class.getResource expects for ClcWorkflowGraphStyles.
	 */
	public static final String   DEFAULT_DESIGN_FILE = "/workflow/designs/default-design.xml";
	/**
	 * Grid fallbacks used when the design leaves out a grid key or holds a value that can't be
	 * parsed.
	 */
	public static final Color    DEFAULT_GRID_COLOR = new Color(192, 192, 192);
	public static final boolean  DEFAULT_GRID_ENABLED = true;
	public static final int      DEFAULT_GRID_SIZE = 10;
	public static final int      DEFAULT_GRID_STYLE = 0;
	public static final Color    DEFAULT_MODIFYING_CHANNEL_COLOR = Color.GREEN;
	
	/**
	 * Fallback execution-state colors for the keys read from the general category.
	 */
	public static final Color DEFAULT_ELEMENT_NOT_RUN_YET_COLOR = Color.GRAY;
	public static final Color DEFAULT_ELEMENT_RUNNING_COLOR = Color.WHITE;
	public static final Color DEFAULT_ELEMENT_DONE_RUNNING_COLOR = Color.BLACK;
	public static final Color DEFAULT_ELEMENT_FAILED_RUNNING_COLOR = Color.PINK;
	public static final Color DEFAULT_ELEMENT_NOT_RUN_COLOR = Color.RED;
	
	
	public static final boolean DEFAULT_SHADOW = false;
	public static final boolean DEFAULT_ROUNDED = false;
	
	public static final Color     DEFAULT_CONFIGURED_COLOR = Color.decode("#bdbdf5");
	
	public static final Color     DEFAULT_CONTROL_COLOR = Color.decode("#2fb289");
	
	public static final Color     DEFAULT_CONFIGURED_CONTROL_COLOR = Color.decode("#10966c");
	
	public static final Color     DEFAULT_INPUT_COLOR = Color.decode("#66cc66");
	public static final Color     DEFAULT_OUTPUT_COLOR = Color.decode("#586ecc");
	
	public static final Color     DEFAULT_EDGE_COLOR = Color.decode("#2f4f4f"); 
	public static final Color     DEFAULT_GROUP_COLOR = Color.decode("#EBEBF6"); 
	
	public static final Color     DEFAULT_ELEMENT_COLOR = Color.decode("#f2f8ff");
	
	public static final double     DEFAULT_EDGE_WIDTH = 1;
	public static final String DEFAULT_ARROW_END = "classic";
	
	public static final double    DEFAULT_EXIT_POINT = 0.5;
	public static final double    DEFAULT_ENTRY_POINT = 0.5;
	
	public static final boolean DEFAULT_RULERS = false;
	public static final boolean DEFAULT_AUTO_LAYOUT = false;
	public static final boolean DEFAULT_COLLAPSE = false;
	public static final boolean DEFAULT_HIGHLIGHT = false;
	public static final boolean DEFAULT_EDGES_IN_BACKGROUND = false;
	

	/**
	 * Category names for settings that aren't elements: basic holds name and description, general
	 * holds the execution and modifying-channel colors, and grid holds the grid options.
	 */
	public final static String   CATEGORY_BASIC = "basic";
	public final static String   CATEGORY_GENERAL = "general";
	public static final String   CATEGORY_GRID = "grid";
	/**
	 * Style names, each looked up as a named style in the loaded stylesheet.
	 */
	public final static String   EDGE = "defaultEdge";
	public final static String   ELBOW_EDGE = "elbowEdge";
	public static final String   COPY_EDGE = "copyEdge";
	public static final String   COPY_ELBOW_EDGE = "copyElbowEdge";
	public final static String   ELEMENT = "workflowelement";
	public final static String   CONTROL_ELEMENT = "workflowcontrolelement";
	/**
	 * Same value as CONTROL_ELEMENT, so both name one style; CONFIGURED_BRANCHING_ELEMENT likewise
	 * equals CONFIGURED_CONTROL_ELEMENT.
	 */
	public final static String   BRANCHING_ELEMENT = "workflowcontrolelement";
	public final static String   INPUT_ELEMENT = "input_element";
	public final static String   CONFIGURED_INPUT_ELEMENT = "configured_input_element";
	public final static String   OUTPUT_ELEMENT = "output_element";
	public final static String   GROUP_ELEMENT = "group_element";
	public static final String   INPUT_PORT = "inputport";
	public static final String   OUTPUT_PORT = "outputport";
	public static final String   CHANGED_OUTPUT_ELEMENT = "changed_output_element";
	public static final String   PARAMETER_PORT = "parameterport";
	public final static String   CONFIGURED_ELEMENT = "configuredElement";
	public final static String   CONFIGURED_CONTROL_ELEMENT = "configuredControlElement";
	public final static String   CONFIGURED_BRANCHING_ELEMENT = "configuredControlElement";
	// PROPERTIES:
	public final static String COPY_LABEL = "copy";
	
	/**
	 * Keys within the grid category. Their values are stored as strings and parsed by the typed
	 * getters.
	 */
	public final static String   GRID_ENABLED = "enabled";
	public final static String   GRID_SIZE = "size";
	public final static String   GRID_STYLE = "style";
	public final static String   GRID_COLOR = "color";
	
	public final static String   NAME = "name";
	public final static String   DESCRIPTION = "description";
	/**
	 * Edge-style key whose value WorkflowEdgeSettings returns as the label.
	 */
	public final static String   EDGE_LABEL = "label";
	public final  static String   Y_POSITION = "yPosition";
	public static final String ARROW_END = "endArrow"; 
	public static final String ELEMENT_TEXT_POSITION = "textPosition";
	/**
	 * Keys in the general category for the execution-state colors.
	 */
	public static final String  ELEMENT_DONE_RUNNING = "doneRunning";
	public static final String   ELEMENT_FAILED_RUNNING = "failedRunning";
	public static final String ELEMENT_NOT_YET_RUN = "notYetRun";
	public static final String ELEMENT_RUNNING = "running";
	public static final String ELEMENT_NOT_RUN = "notRun";
	public static final String MODIFYING_CHANNEL = "modifyingChannel";
	/**
	 * Padding added by createDimension in WorkflowElementUiSettings; without these keys it uses 15
	 * for height and 60 for width.
	 */
	public static final String EXTRA_HEIGHT = "extraHeight";
	public static final String EXTRA_WIDTH = "extraWidth";
	/**
	 * Special affectedId values for change: reload re-reads the resource, and allEdges and
	 * allElements apply one edit to each name in the matching category list.
	 */
	public static final String RELOAD_DESIGN = "reload";
	public static final String ALL_EDGES = "allEdges";
	public static final String ALL_ELEMENTS = "allElements";
	
	
}
