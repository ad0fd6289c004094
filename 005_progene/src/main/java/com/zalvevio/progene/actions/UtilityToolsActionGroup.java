/*
 * Defines the "Utility Tools" submenu group directly under the toolbox's top group. It is keyed by
 * the public utility tools key, uses separate icons for the open and closed states, and has menu
 * position 250.
 */
package com.zalvevio.progene.actions;

import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ActionGroupPlugin;
import com.zalvevio.api.free.actions.framework.StaticActionGroupDefinitions;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;

public class UtilityToolsActionGroup extends ActionGroupPlugin {
    public static final String PLUGIN_GROUP="progene";
    public String getName() {
        return "Utility Tools";
    }

    public ActionGroup getParent() {
        return StaticActionGroupDefinitions.TOOLBOX_TOP_GROUP;
    }

  public ClcIcon getOpenIcon() {
     return new DefaultClcIcon("actions/utilities_open");
   }

  public ClcIcon getCloseIcon() {
     return new DefaultClcIcon("actions/utilities_closed");
   }

    public ActionGroup.GroupType getType() {
        return ActionGroup.SUBMENUTYPE;
    }

    public String getClassKey() {
        // The class key is taken from PublicActionGroupKeys rather than a local constant, the same
        // key set ReverseTranslationAction uses to look up its parent group.
        return PublicActionGroupKeys.UTILITY_TOOLS_ACTIONGROUP_KEY;
    }

    public double getVersion() {
        return 1.0;
    }

  public int getPreferredMenuLocation() {
		return 250;
	}
}
