/*
 * Defines the "Reports" submenu that holds the report tools. It sits under the utility tools group
 * and shows folder icons for its open and closed states. Its menu-position constants are shared
 * with the actions in the group, which return them as their preferred locations.
 */
package com.zalvevio.progene.actions.report;

import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ActionGroupPlugin;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;

public class ReportsActionGroup extends ActionGroupPlugin {
    public static final String ID = "com.zalvevio.progene.actions.report_group";
    public static final String PLUGIN_GROUP = "progene";

    /**
     * These are positions of the report actions inside this submenu; SetReportTypeAction returns
     * RETYPE_REPORT_MENU_LOCATION.
     */
    public static final int COMBINE_REPORT_MENU_LOCATION = 1;
    public static final int SAMPLE_REPORT_MENU_LOCATION = 2;
    public static final int RETYPE_REPORT_MENU_LOCATION = 3;

    public String getName() {
        return "Reports";
    }

    public ActionGroup.GroupType getType() {
        return ActionGroup.SUBMENUTYPE;
    }

    public double getVersion() {
        return 1.0;
    }

    public String getClassKey() {
        return ReportsActionGroup.ID;
    }

    public ClcIcon getOpenIcon() {
        return new DefaultClcIcon("actions/reporttools_folder_open");
    }

    public ClcIcon getCloseIcon() {
        return new DefaultClcIcon("actions/reporttools_folder_closed");
    }

    public ActionGroup getParent() {
        // The parent is looked up through the action manager by its public key on each call rather
        // than kept in a field.
        return getManager().getActionManager().findActionGroup(PublicActionGroupKeys.UTILITY_TOOLS_ACTIONGROUP_KEY);
    }

    public int getPreferredMenuLocation() {
        return COMBINE_REPORT_MENU_LOCATION;
    }

}
