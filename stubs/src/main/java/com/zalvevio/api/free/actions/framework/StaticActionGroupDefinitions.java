// Stand-in for the absent workbench host.
package com.zalvevio.api.free.actions.framework;

import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;

import java.util.ArrayList;
import java.util.List;

/** The host's fixed menu groups: File, Utilities, Workflows, Applications and the Toolbox with its standard folders. */
public final class StaticActionGroupDefinitions {
    public static final ActionGroup FILE_TOP_GROUP =
            new ActionGroup(null, "actiongroup.file.topgroup", "File", ActionGroup.SUBMENUTYPE, null);
    public static final ActionGroup FILE_NEW_SUB_GROUP =
            new ActionGroup(null, "actiongroup.file.new", "New", ActionGroup.SUBMENUTYPE, FILE_TOP_GROUP);
    public static final ActionGroup FILE_LOCATION_ACTIONS_GROUP =
            new ActionGroup(null, "actiongroup.file.location", "Location", ActionGroup.AREATYPE, FILE_TOP_GROUP);
    public static final ActionGroup UTILITIES_TOP_GROUP =
            new ActionGroup(null, "actiongroup.utilities.topgroup", "Utilities", ActionGroup.SUBMENUTYPE, null);
    public static final ActionGroup UTILITIES_MANAGE_GROUP =
            new ActionGroup(null, "actiongroup.utilities.manage", "Manage", ActionGroup.AREATYPE, UTILITIES_TOP_GROUP);
    public static final ActionGroup WORKFLOW_TOP_GROUP =
            new ActionGroup(null, "actiongroup.workflow.topgroup", "Workflows", ActionGroup.SUBMENUTYPE, null);
    public static final ActionGroup APPLICATIONS_TOP_GROUP = new ActionGroup(null,
            PublicActionGroupKeys.APPLICATIONS_ACTIONGROUP_KEY, "Applications", ActionGroup.SUBMENUTYPE, null);
    public static final ActionGroup TOOLBOX_TOP_GROUP =
            new ActionGroup(null, "actiongroup.calculate.topgroup", "Toolbox", ActionGroup.SUBMENUTYPE, null);

    /** The host's editor menus (name and selection menus of the sequence and alignment editors). */
    public static final ActionGroup EDITOR_MENUS_TOP_GROUP =
            new ActionGroup(null, "actiongroup.editor.menus", "Editor menus", ActionGroup.SUBMENUTYPE, null);

    static {
        // The host's own toolbox folders that the plug-in fills but does not create.
        toolboxFolder(PublicActionGroupKeys.SEQUENCE_ANALYSIS_ACTIONGROUP_KEY, "Sequence Analysis", 10);
        toolboxFolder("AlignmentAnalysisGroup", "Alignment Analysis", 25);
        toolboxFolder(PublicActionGroupKeys.ALIGNMENTS_AND_TREES_ACTIONGROUP_KEY, "Alignments and Trees", 30);
        new ActionGroup(null, "import_action_group", "Import", ActionGroup.SUBMENUTYPE, FILE_TOP_GROUP);
        for (String key : new String[] {"SequenceTypeNameActionGroup", "SequenceListNameActionGroup", "AlignmentNameActionGroup",
            "SequenceSelectionRestrictionActionGroup", "SequenceListSelectionRestrictionActionGroup",
            "AlignmentSelectionActionGroup", "AlignmentSelectionEditActionGroup"}) {
            new ActionGroup(null, key, key, ActionGroup.AREATYPE, EDITOR_MENUS_TOP_GROUP);
        }
        toolboxFolder(PublicActionGroupKeys.FUNCTIONAL_CONSEQUENCES_ACTIONGROUP_KEY, "Functional Consequences", 60);
    }

    private static void toolboxFolder(String key, String name, int location) {
        ActionGroup g = new ActionGroup(null, key, name, ActionGroup.SUBMENUTYPE, TOOLBOX_TOP_GROUP);
        g.setPreferredMenuLocation(location);
    }

    private StaticActionGroupDefinitions() {
    }

    public static List<ActionGroup> getTopActionGroups() {
        List<ActionGroup> result = new ArrayList<>();
        result.add(FILE_TOP_GROUP);
        result.add(UTILITIES_TOP_GROUP);
        result.add(WORKFLOW_TOP_GROUP);
        result.add(APPLICATIONS_TOP_GROUP);
        result.add(TOOLBOX_TOP_GROUP);
        result.add(EDITOR_MENUS_TOP_GROUP);
        return result;
    }
}
