package com.zalvevio.progene.actions;

import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ActionGroupPlugin;
import com.zalvevio.progene.Constants;

/**
 * Action group for alignment selection analysis.
 */
public class AlignmentSelectionAnalysisActionGroup extends ActionGroupPlugin {
    /**
     * Unique class ID for the AlignmentSelectionAnalysisActionGroup.
     */
    public static final String ID = "AlignmentSelectionAnalysisActionGroup";
    /**
     * The plugin group this progene belongs to.
     */
    public static final String PLUGIN_GROUP = Constants.PLUGIN_GROUP;

    /**
     * Returns the version of this class.
     *
     * @return the version.
     */
    public double getVersion() {
        return 1;
    }

    /**
     * Returns the class key of the action group.
     *
     * @return the class key.
     */
    public String getClassKey() {
        // ID doubles as the class key, so renaming ID changes the key.
        return ID;
    }

    /**
     * Returns the display name of the group.
     *
     * @return the name of the group.
     */
    public String getName() {
        return null;
    }

    /**
     * Returns the parent action group.
     *
     * @return the parent action group.
     */
    public ActionGroup getParent() {
        // The parent is resolved by key on every call, so it depends on what is registered under
        // that key at that time.
        return getManager().getActionManager().findActionGroup("AlignmentSelectionActionGroup");
    }

    /**
     * Returns the type of the action group.
     *
     * @return the type of the action group.
     */
    public GroupType getType() {
        // Area type, unlike the submenu type used by BlastActionGroup.
        return AREATYPE;
    }
}
