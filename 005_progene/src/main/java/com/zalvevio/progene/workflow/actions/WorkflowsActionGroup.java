/*
 * Plugin that defines the Installed Workflows submenu under the toolbox top group. It is keyed by
 * the public workflow action group key and uses separate open and closed icons. Its preferred
 * location depends on the product.
 */
package com.zalvevio.progene.workflow.actions;

import com.zalvevio.api.base.framework.ProgramInfo;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ActionGroupPlugin;
import com.zalvevio.api.free.actions.framework.StaticActionGroupDefinitions;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;

public class WorkflowsActionGroup extends ActionGroupPlugin {

  public static final String PLUGIN_GROUP = "progene";

  public double getVersion() {
    return 0.1;
  }

  public String getClassKey() {
    return PublicActionGroupKeys.WORKFLOW_ACTIONGROUP_KEY;
  }

  public String getName() {
    return "Installed Workflows";
  }

  public ActionGroup getParent() {
    return StaticActionGroupDefinitions.TOOLBOX_TOP_GROUP;
  }

  public ActionGroup.GroupType getType() {
    return ActionGroup.SUBMENUTYPE;
  }

  public ClcIcon getOpenIcon() {
    return new DefaultClcIcon("actions/workflow_open");
  }

  public ClcIcon getCloseIcon() {
    return new DefaultClcIcon("actions/workflow_closed");
  }

  public int getPreferredMenuLocation() {
    // Outside the genomics product the preferred location is 150; inside it the value is 1, giving
    // the submenu a much smaller location there.
    if(!ProgramInfo.isGenomicsProduct()) {
      return 150;
    }

    return 1;
  }
}
