/*
 * Holds the workflow graph's visual settings and persists them in a State under fixed keys, using
 * defaults when a key is missing. Each setter stores its value and then fires a DesignChangeEvent.
 * The event names a target group id (such as "allEdges" or "input_element") and an mxGraph style
 * key, so listeners can restyle the matching cells. resetToDefault restores every field and fires
 * a single "reload" event instead.
 */
package com.zalvevio.progene.workflow.editor.sidepanel;

import com.zalvevio.api.base.util.State;
import com.zalvevio.api.free.editors.framework.sidepanel.SidePanelModel;
import com.zalvevio.progene.workflow.editor.graph.design.WorkflowGraphConstants;
import com.mxgraph.util.mxConstants;

import java.awt.Color;

public final class WorkflowEditorDesignModel extends SidePanelModel
{
  /**
   * These strings are the State keys. Renaming one makes loadModel fall back to the default for
   * settings that were already saved.
   */
  private static final String KEY_ROUND = "designmodel-roundelements";
  
  private static final String KEY_SHADOW = "designmodel-shadow";
  
  private static final String KEY_CONFIGURED = "designmodel-configured";
  
  private static final String KEY_CONTROL = "designmodel-control";
  
  private static final String KEY_CONFIGURED_CONTROL = "designmodel-configured-control";
  
  private static final String KEY_ENDARROW = "designmodel-endarrow";
  
  private static final String KEY_INPUT = "designmodel-input";

  private static final String KEY_OUTPUT = "designmodel-output";

  private static final String KEY_EDGE_COLOR = "designmodel-edge-color";

  private static final String KEY_EDGE_WIDTH = "designmodel-edge-width";

  private static final String KEY_GROUP_COLOR = "designmodel-group-color";

  private static final String KEY_EDGE_STYLE = "designmodel-edge-style";

  private static final String KEY_EXIT_POINT = "designmodel-exit-point";

  private static final String KEY_ENTRY_POINT = "designmodel-entry-point";

  private boolean roundElements;
  
  private boolean showShadow;
  
  private Color configured;
  
  private Color controlColor;
  
  private Color configuredControlColor;
  
  private Color inputColor;
  
  private Color outputColor;
  
  private Color edgeColor;
  
  private Color groupColor;
  
  private String endArrow;
  
  private double edgeWidth;
  
  private String edgeStyle;
  
  /**
   * Relative exit and entry positions for all edges, fed to the mxGraph STYLE_EXIT_X and
   * STYLE_ENTRY_X styles; 0.5 is the middle.
   */
  private double exitPoint;
  
  private double entryPoint;
  
  public WorkflowEditorDesignModel()
  {
    super("Design");
  }
  
  @Override
  protected void loadModel(final State state)
  {
    // Each read supplies a default for a missing key. These defaults repeat the values in
    // resetToDefault, so the two must be changed together.
    roundElements = state.get(KEY_ROUND, Boolean.class, Boolean.valueOf(false));
    showShadow = state.get(KEY_SHADOW, Boolean.class, Boolean.valueOf(false));
    configured = state.get(KEY_CONFIGURED, Color.class, WorkflowGraphConstants.DEFAULT_CONFIGURED_COLOR);
    controlColor = state.get(KEY_CONTROL, Color.class, WorkflowGraphConstants.DEFAULT_CONTROL_COLOR);
    configuredControlColor = state.get(KEY_CONFIGURED_CONTROL, Color.class, WorkflowGraphConstants.DEFAULT_CONFIGURED_CONTROL_COLOR);
    endArrow = state.get(KEY_ENDARROW, String.class, "classic");
    inputColor = state.get(KEY_INPUT, Color.class, WorkflowGraphConstants.DEFAULT_INPUT_COLOR);
    outputColor = state.get(KEY_OUTPUT, Color.class, WorkflowGraphConstants.DEFAULT_OUTPUT_COLOR);
    edgeColor = state.get(KEY_EDGE_COLOR, Color.class, WorkflowGraphConstants.DEFAULT_EDGE_COLOR);
    // Doubles are read back as Double.class, which matches the boxing done in saveModel.
    edgeWidth = state.get(KEY_EDGE_WIDTH, Double.class, Double.valueOf(1.0));
    edgeStyle = state.get(KEY_EDGE_STYLE, String.class, "defaultEdge");
    groupColor = state.get(KEY_GROUP_COLOR, Color.class, WorkflowGraphConstants.DEFAULT_GROUP_COLOR);
    exitPoint = state.get(KEY_EXIT_POINT, Double.class, Double.valueOf(0.5));
    entryPoint = state.get(KEY_ENTRY_POINT, Double.class, Double.valueOf(0.5));
  }

  @Override
  protected State saveModel()
  {
    // A fresh State is built on each save and holds every setting, not only the changed ones.
    final State state = new State();
    state.put(KEY_ROUND, Boolean.valueOf(roundElements));
    state.put(KEY_SHADOW, Boolean.valueOf(showShadow));
    state.put(KEY_CONFIGURED, configured);
    state.put(KEY_CONTROL, controlColor);
    state.put(KEY_CONFIGURED_CONTROL, configuredControlColor);
    state.put(KEY_ENDARROW, endArrow);
    state.put(KEY_INPUT, inputColor);
    state.put(KEY_OUTPUT, outputColor);
    state.put(KEY_EDGE_COLOR, edgeColor);
    state.put(KEY_EDGE_WIDTH, Double.valueOf(edgeWidth));
    state.put(KEY_EDGE_STYLE, edgeStyle);
    state.put(KEY_GROUP_COLOR, groupColor);
    state.put(KEY_EXIT_POINT, exitPoint);
    state.put(KEY_ENTRY_POINT, entryPoint);
    return state;
  }

  double getEntryPoint()
  {
    return entryPoint;
  }
  
  /**
   * To set all the edges entry point
   * @param entryPoint
   */
  void setEntryPoint(final double entryPoint)
  {
    this.entryPoint = entryPoint;
    // edgeEvent marks the change as applying to edges (isElements false), and "allEdges" targets
    // every edge.
    fireModelChanged(DesignChangeEvent.edgeEvent("allEdges", mxConstants.STYLE_ENTRY_X, entryPoint));
  }
  
  double getEdgeWidth()
  {
    return edgeWidth;
  }
  
  String getEdgeStyle()
  {
    return edgeStyle;
  }
  
  void setEdgeWidth(final double edgeWidth)
  {
    this.edgeWidth = edgeWidth;
    fireModelChanged(DesignChangeEvent.edgeEvent("allEdges", mxConstants.STYLE_STROKEWIDTH, edgeWidth));
  }
  
  void setEdgeStyle(final String edgeStyle)
  {
    this.edgeStyle = edgeStyle;
    fireModelChanged(DesignChangeEvent.edgeEvent("allEdges", mxConstants.STYLE_EDGE, edgeStyle));
  }
  
  Color getEdgeColor()
  {
    return edgeColor;
  }
    
  void setEdgeColor(final Color edgeColor)
  {
    this.edgeColor = edgeColor;
    fireModelChanged(DesignChangeEvent.edgeEvent("allEdges", mxConstants.STYLE_STROKECOLOR, edgeColor));
  }
  
  Color getOutputColor()
  {
    return outputColor;
  }
  
  void setOutputColor(final Color outputColor)
  {
    this.outputColor = outputColor;
    // elementEvent targets cells in the "output_element" group and sets their fill color.
    fireModelChanged(DesignChangeEvent.elementEvent("output_element", mxConstants.STYLE_FILLCOLOR, outputColor));
  }
  
  String getEndArrow()
  {
    return endArrow;
  }
  
  boolean isRoundElements()
  {
    return roundElements;
  }
  
  Color getConfiguredColor()
  {
    return configured;
  }
  
  Color getInputColor()
  {
    return inputColor;
  }
  
  Color getConfiguredControlColor()
  {
    return configuredControlColor;
  }
  
  Color getControlColor()
  {
    return controlColor;
  }
  
  void setInputColor(final Color inputColor)
  {
    this.inputColor = inputColor;
    fireModelChanged(DesignChangeEvent.elementEvent("input_element", mxConstants.STYLE_FILLCOLOR, inputColor));
  }
  
  void setControlColor(final Color controlColor)
  {
    this.controlColor = controlColor;
    fireModelChanged(DesignChangeEvent.elementEvent("workflowcontrolelement", mxConstants.STYLE_FILLCOLOR, controlColor));
  }

  void setConfiguredControlColor(final Color configuredControlColor)
  {
    this.configuredControlColor = configuredControlColor;
    fireModelChanged(DesignChangeEvent.elementEvent("configuredControlElement", mxConstants.STYLE_FILLCOLOR, configuredControlColor));
  }
  
  boolean isShowShadow()
  {
    return showShadow;
  }
  
  void setRoundElements(final boolean b)
  {
    roundElements = b;
    // The boolean is boxed so that it travels as the event's Object value.
    fireModelChanged(DesignChangeEvent.elementEvent("allElements", mxConstants.STYLE_ROUNDED, Boolean.valueOf(roundElements)));
  }
  
  void setConfiguredColor(final Color color) 
  {
    configured = color;
    fireModelChanged(DesignChangeEvent.elementEvent("configuredElement", mxConstants.STYLE_FILLCOLOR, color));
  }
  
  void setShowShadows(final boolean b)
  {
    showShadow = b;
    fireModelChanged(DesignChangeEvent.elementEvent("allElements", mxConstants.STYLE_SHADOW, Boolean.valueOf(showShadow)));
  }
  
  void setArrowEnd(final String string) 
  {
    // The name is lower-cased before it is stored and fired, so "Classic" becomes "classic"; a
    // null argument is not accepted.
    endArrow = string.toLowerCase();
    fireModelChanged(DesignChangeEvent.edgeEvent("allEdges", mxConstants.STYLE_ENDARROW, endArrow));
  }
  
  Color getGroupColor()
  {
    return groupColor;
  }
  
  void setGroupColor(final Color color)
  {
    this.groupColor = color;
    fireModelChanged(DesignChangeEvent.elementEvent("group_element", mxConstants.STYLE_FILLCOLOR, color));
  }

  public String getId()
  {
    return "workflow-editor-design-model";
  }

  /**
   * All fields are reset without firing one event per property.
   */
  public void resetToDefault() 
  {
    roundElements = false;
    showShadow = false;
    configured = WorkflowGraphConstants.DEFAULT_CONFIGURED_COLOR;
    controlColor = WorkflowGraphConstants.DEFAULT_CONTROL_COLOR;
    configuredControlColor = WorkflowGraphConstants.DEFAULT_CONFIGURED_CONTROL_COLOR;
    endArrow = "classic";
    inputColor = WorkflowGraphConstants.DEFAULT_INPUT_COLOR;
    outputColor = WorkflowGraphConstants.DEFAULT_OUTPUT_COLOR;
    edgeColor = WorkflowGraphConstants.DEFAULT_EDGE_COLOR;
    edgeWidth = 1.0;
    edgeStyle = "defaultEdge";
    groupColor = WorkflowGraphConstants.DEFAULT_GROUP_COLOR;
    exitPoint = 0.5;
    entryPoint = 0.5;
    // The single "reload" event has a null key and a null value, so it carries no style of its
    // own.
    fireModelChanged(DesignChangeEvent.elementEvent("reload", null, null));
  }
  /**
   * On all the edges to change the exit point
   * @param exitPoint
   */
  void setExitPoint(final double exitPoint)
  {
    this.exitPoint = exitPoint;
    // Same pattern as setEntryPoint, but for the STYLE_EXIT_X side of every edge.
    fireModelChanged(DesignChangeEvent.edgeEvent("allEdges", mxConstants.STYLE_EXIT_X, exitPoint));
  }
  
  double getExitPoint()
  {
    return exitPoint;
  }
}
