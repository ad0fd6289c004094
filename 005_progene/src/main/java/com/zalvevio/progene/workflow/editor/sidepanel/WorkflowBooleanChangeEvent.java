/*
 * Side panel event carrying one boolean plus a ChangeType that tells listeners which setting the
 * flag refers to. Subclasses such as the grid and collapse events add further fields.
 */
package com.zalvevio.progene.workflow.editor.sidepanel;

import com.zalvevio.api.free.editors.framework.sidepanel.event.SidePanelEvent;

public class WorkflowBooleanChangeEvent extends SidePanelEvent
{
  public enum ChangeType
  {
    Collapse, Grid, Ruler, Layout, Edges, Highlight;
  }
  
  private final ChangeType changeType;
  
  private final boolean flag;
  
  WorkflowBooleanChangeEvent(final boolean flag, final ChangeType changeType)
  {
    this.flag = flag;
    this.changeType = changeType;
  }
  
  public ChangeType getChangeType()
  {
    return this.changeType;
  }
  
  public boolean isSet()
  {
    return this.flag;
  }
}
