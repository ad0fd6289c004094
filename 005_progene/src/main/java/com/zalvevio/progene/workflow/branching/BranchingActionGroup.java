/*
 * Declares the top-level submenu action group for branching actions; other code finds it through
 * ID to gather its contained actions into a workflow menu group.
 */
package com.zalvevio.progene.workflow.branching;

import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ActionGroupPlugin;

public class BranchingActionGroup extends ActionGroupPlugin
{
    public static final String PLUGIN_GROUP = "progene";
    
    public static final String ID = "workflow_branching_top_group";
    public static final String NAME = "Branching";


    public double getVersion()
    {
        return 1;
    }

    public String getClassKey()
    {
        return ID;
    }

    public String getName()
    {
        return NAME;
    }


    /**
     * No parent group is returned, so the group sits at the top level.
     */
    public ActionGroup getParent()
    {
        return null;
    }

    public ActionGroup.GroupType getType()
    {
        return ActionGroup.SUBMENUTYPE;
    }
}
