package com.zalvevio.progene.workflow.editor.sidepanel;

import com.zalvevio.api.free.editors.framework.sidepanel.event.SidePanelEvent;

/**
 * Carries one style key and value for the graph. affectedId names a group of cells, such as
 * "allEdges" or "input_element", not a single cell, and listeners match on these literal strings.
 */
public final class DesignChangeEvent extends SidePanelEvent
{
  private final Object value;
  
  private final String key;
  
  private final String affectedId;
  
  private final boolean elementChanged;
  
  private DesignChangeEvent(final String affectedId, final String key, 
                            final Object value, final boolean elementChanged)
  {
    this.affectedId = affectedId;
    this.key = key;
    this.value = value;
    this.elementChanged = elementChanged;
  }

  /**
   * Change element designs, like color, size, font.
   * @param affectedId affects all elements with the same id.
   * @param key to change
   * @param value to set
   * @return new DesignChangeEvent
   */
  static DesignChangeEvent elementEvent(final String affectedId, final String key, final Object value)
  {
    return new DesignChangeEvent(affectedId, key, value, true);
  }
  
  /**
   * The edge counterpart of elementEvent; isElements() returns false for events made here.
   */
  static DesignChangeEvent edgeEvent(final String affectedId, final String key, final Object value)
  {
    return new DesignChangeEvent(affectedId, key, value, false);
  }
  
  public String getAffectedId()
  {
    return affectedId;
  }
  
  public Object getValue()
  {
    return value;
  }
  
  public String getKey()
  {
    return key;
  }
  
  public boolean isElements()
  {
    return elementChanged;
  }
}
