/*
 * Declares an area-type action group with no parent and an empty display name. Its ID string also
 * serves as the class key. Its structure matches the multi-selection group, but it has its own ID.
 */
package com.zalvevio.progene.plugins.editors.actions;

import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ActionGroupPlugin;

public class SequenceAnnotationEditorSingleSelectionActionGroup extends ActionGroupPlugin {

  public static final String PLUGIN_GROUP = "free";
  
  /**
   * ID is returned unchanged by getClassKey, so the two values always match.
   */
  public static final String ID = "SequenceAnnotationEditorSingleSelectionActionGroup";

  @Override
  public double getVersion() {
    return 1.0;
  }

  @Override
  public String getClassKey() {
    return ID;
  }

  @Override
  public String getName() {
    return "";
  }

  @Override
  public ActionGroup getParent() {
    return null;
  }

  @Override
  public ActionGroup.GroupType getType() {
    return ActionGroup.AREATYPE;
  }

}
