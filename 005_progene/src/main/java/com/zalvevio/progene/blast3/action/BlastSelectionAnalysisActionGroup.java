/*
 * Declares an unnamed area-type action group keyed BlastSelectionAnalysisActionGroup, placed
 * inside the sequence selection group that the action manager looks up each time getParent is
 * called.
 */
package com.zalvevio.progene.blast3.action;

import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ActionGroupPlugin;
import com.zalvevio.plugins.editors.graphics.newsequence.actions.SequenceSelectionActionGroup;

/**
 * Action group for BLAST requests involving sequence (+ selector)
 */
public class BlastSelectionAnalysisActionGroup extends ActionGroupPlugin {

    public static final String ID = "BlastSelectionAnalysisActionGroup"; //$NON-NLS-1$
    public static final String PLUGIN_GROUP = "progene";


    public BlastSelectionAnalysisActionGroup() {
    }

    public double getVersion() {
	return 1;
    }

    public String getClassKey() {
	return ID;
    }

    public String getName() {
	return null;
    }

    public ActionGroup getParent() {
	// The parent is found by id on every call, so the result depends on that group being
	// registered with the action manager.
	return getManager().getActionManager().findActionGroup(SequenceSelectionActionGroup.ID);
    }

    public ActionGroup.GroupType getType() {
	return ActionGroup.AREATYPE;
    }

}
