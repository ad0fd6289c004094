/*
 * Side panel event for the grid: the inherited flag says whether the grid is on, and color, style
 * and size describe how it is drawn.
 */
package com.zalvevio.progene.workflow.editor.sidepanel;

import java.awt.Color;

public final class GridChangeEvent extends WorkflowBooleanChangeEvent
{
  private final Color gridColor;
  
  private final int gridStyle;
  
  private final int gridSize;
  
  /**
   * Package-private, so only code in this side panel package creates grid events.
   */
  GridChangeEvent(final boolean gridEnabled, final Color gridColor, 
                  final int gridStyle, final int gridSize)
  {
    super(gridEnabled, ChangeType.Grid);
    this.gridColor = gridColor;
    this.gridStyle = gridStyle;
    this.gridSize = gridSize;
  }
  
  public Color getGridColor()
  {
    return this.gridColor;
  }
  
  public int getGridSize()
  {
    return this.gridSize;
  }
  
  public int getGridStyle()
  {
    return this.gridStyle;
  }
}
