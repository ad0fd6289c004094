/*
 * Declares an area-type action group keyed by SEQUENCE_CLUSTER_SELECTION_EDIT_ACTIONGROUP_KEY,
 * which also serves as its class key, with no display name.
 */
package com.zalvevio.progene.editors.sequencecluster.actions;

import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ActionGroupPlugin;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.plugins.editors.graphics.newsequence.actions.SequenceClusterSelectionActionGroup;

public class SequenceClusterSelectionEditActionGroup extends ActionGroupPlugin {
    public static final String ID = PublicActionGroupKeys.SEQUENCE_CLUSTER_SELECTION_EDIT_ACTIONGROUP_KEY;
    public static final String PLUGIN_GROUP = "progene";
    
    public double getVersion() {
        return 1;
    }

    public String getClassKey() {
        return ID;
    }

    public String getName() {
    	return null;
    }

	/**
	 * The parent is looked up through the action manager on every call, placing this group inside
	 * SequenceClusterSelectionActionGroup. That group must already be registered for the lookup to
	 * find it.
	 */
	public ActionGroup getParent() {    	
    	return getManager().getActionManager().findActionGroup(SequenceClusterSelectionActionGroup.ID);
    }
	
	public ActionGroup.GroupType getType() {
		return ActionGroup.AREATYPE;
	}
}
