/*
 * Defines an "Import" action group of area type, nested under the group registered as
 * "import_action_group", kept out of the toolbar, with mnemonic G and menu position 5.
 */
package com.zalvevio.progene.actions;

import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ActionGroupPlugin;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;

import java.awt.event.KeyEvent;

public class StandardImportActionGroup extends ActionGroupPlugin {

  public static final String ID = "standard_import_action_group";
  public static final String PLUGIN_GROUP = "progene";

  public StandardImportActionGroup() {
    super();
    setMnemonic(KeyEvent.VK_G);
  }

  public String getName() {
    return "Import";
  }

  public ActionGroup getParent() {
    // The parent is looked up by key on each call, so it depends on that group being registered
    // with the action manager.
    return getManager().getActionManager().findActionGroup("import_action_group");
  }

  public ActionGroup.GroupType getType() {
    return ActionGroup.AREATYPE;
  }

  public double getVersion() {
    return 1.0;
  }

  public String getClassKey() {
    return ID;
  }

  protected boolean isInToolBar() {
    return false;
  }

  public String getToolbarDescription() {
    return "Standard Import Group";
  }

  /**
   * Open and close states use the same folder icon.
   */
  public ClcIcon getOpenIcon() {
    return new DefaultClcIcon("actions/next_folder");
  }

  public ClcIcon getCloseIcon() {
    return new DefaultClcIcon("actions/next_folder");
  }

  public int getPreferredMenuLocation() {

    return 5;
  }

}
