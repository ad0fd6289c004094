/*
 * Menu action that deletes every selected annotation across the selected sequences, after the user
 * is granted permission to change features. Its enabled state follows hasFeatures. The removal
 * itself is passed to SequenceFeatureEditingTools along with the current sequence container, the
 * selection and the manager.
 */
package com.zalvevio.progene.plugins.editors.actions;

import com.zalvevio.api.clc.datatypes.tabular.feature.SequenceFeatureEditingTools;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.MultipleSequenceFeaturesAction;
import com.zalvevio.api.free.datatypes.framework.permission.PermissionToolsUi;
import com.zalvevio.api.free.datatypes.framework.permission.Permissions;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;

import java.awt.event.ActionEvent;

public final class DeleteMultipleSequenceFeatureAction extends MultipleSequenceFeaturesAction {

    /** Plugin ID group used by the Plugin Manager. */
    public static final String PLUGIN_GROUP = "progene";

    private static final long serialVersionUID = 3573414723429328777L;

    protected static final int HISTORY_ENTRY_LIMIT = 20;

    @Override
    public boolean isEnabled() {
        return hasFeatures();
    }

    @Override
    protected String getActionGroupId() {
        return "SequenceAnnotationEditorMultiSelectionActionGroup";
    }

    @Override
    protected void execute(ActionEvent ae) {
        if (PermissionToolsUi.seekPermission(sequenceAccessible, Permissions.SEQUENCE_CHANGE_FEATURES, this, manager.getCurrentMainFrame()))
            removeFeatures();
    }

    @Override
    public int getPreferredMenuLocation() {
        return 7;
    }

    @Override
    public String getName() {
        return "Delete Annotations";
    }

    @Override
    public ClcIcon createIcon() {
        return new DefaultClcIcon("editoractions/delete_annotation");
    }

    public String getClassKey() {
        return "DeleteMultipleSequenceFeatureAction";
    }

    /**
     * Skips the removal call entirely when countFeatures reports no features, so an empty
     * selection changes nothing.
     */
    private void removeFeatures() {
        long featureCount = countFeatures();
        if (featureCount > 0)
            SequenceFeatureEditingTools.removeFeatures(sequenceAccessible, sequencesAndFeatures, manager);
    }

}
