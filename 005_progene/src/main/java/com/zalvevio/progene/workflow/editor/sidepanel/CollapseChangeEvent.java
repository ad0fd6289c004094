package com.zalvevio.progene.workflow.editor.sidepanel;

/**
 * The inherited flag holds collapse versus expand, and the change type is always Collapse.
 */
public final class CollapseChangeEvent extends WorkflowBooleanChangeEvent
{
  private final boolean wholeGraph;
  
  public CollapseChangeEvent(final boolean collapse, final boolean wholeGraph)
  {
    super(collapse, ChangeType.Collapse);
    this.wholeGraph = wholeGraph;
  }
  /**
   * Should be understood as collapse whole graph possible, but it
   * might also be collapse e.g. all groups at once or a just a selection
   * of elements.
   */
  public boolean isWholeGraph()
  {
    return wholeGraph;
  }
}
