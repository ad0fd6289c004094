/*
 * Declares the "Metadata Import" area group, nested under the group found by the key
 * "import_action_group", which metadata importers such as ImportMetadataAction join by its key.
 */
package com.zalvevio.progene.metadata;

import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ActionGroupPlugin;

/**
 * Plugin action group containing additional metadata importers.
 */
public class ImportMetadataActionGroup extends ActionGroupPlugin {

    /** Identifier for importers for metadata */
    public static final String METADATA_IMPORTERS_KEY = "metadata_importers";

    public static final String PLUGIN_GROUP = "progene";

    public String getName() {
        return "Metadata Import";
    }

    public ActionGroup getParent() {
        return getManager().getActionManager().findActionGroup("import_action_group");
    }

    public ActionGroup.GroupType getType() {
        return ActionGroup.AREATYPE;
    }

    public double getVersion() {
        return 1.0;
    }

    public String getClassKey() {
        // This key is the lookup value that importer actions pass to findActionGroup, so changing
        // it separates them from this group.
        return METADATA_IMPORTERS_KEY;
    }

    public int getPreferredMenuLocation() {
        return 25;
    }
}
