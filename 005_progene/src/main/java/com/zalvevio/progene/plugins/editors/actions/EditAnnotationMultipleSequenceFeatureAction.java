/*
 * Menu action that edits a single selected annotation through a dialog and replaces the old
 * feature with the edited one. It is enabled only when exactly one feature is selected, and after
 * the permission check it opens the dialog on that feature. A non-null result from the dialog is
 * applied inside one undo and event block on the owning object, together with a history entry
 * describing the change.
 */
package com.zalvevio.progene.plugins.editors.actions;

import com.zalvevio.api.clc.datatypes.tabular.feature.SequenceAndFeatures;
import com.zalvevio.api.clc.datatypes.tabular.feature.SequenceFeatureEditingTools;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.MultipleSequenceFeaturesAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.BasicSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.datatypes.framework.permission.PermissionToolsUi;
import com.zalvevio.api.free.datatypes.framework.permission.Permissions;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.progene.editors.newsequence.actions.feature.EditFeatureDialog;

import java.awt.event.ActionEvent;
import java.io.IOException;

public final class EditAnnotationMultipleSequenceFeatureAction extends MultipleSequenceFeaturesAction {

    /** Plugin ID group used by the Plugin Manager. */
    public static final String PLUGIN_GROUP = "progene";

    /** Plugin ID used by the Plugin Manager. */
    public static final String ID = "EditAnnotationMultipleSequenceFeatureAction";
    
    private static final long serialVersionUID = 938780741038853412L;

    @Override
    public String getClassKey() {
        return ID;
    }
    

    @Override
    public ClcIcon createIcon() {
        return new DefaultClcIcon("editoractions/edit");
    }

    @Override
    public int getPreferredMenuLocation() {
        return 1;
    }

    @Override
    public String getName() {
        return "Edit Annotation";
    }

    @Override
    public boolean invokesDialog() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return hasExactlyOneFeature();
    }

    @Override
    protected String getActionGroupId() {
        return "SequenceAnnotationEditorSingleSelectionActionGroup";
    }

    protected void execute(ActionEvent e) throws Exception {
        if (PermissionToolsUi.seekPermission(sequenceAccessible, Permissions.SEQUENCE_CHANGE_FEATURES, this, getManager().getCurrentMainFrame())) {
            // Enabling requires exactly one feature, so the first entry's first feature is the
            // selected one.
            SequenceAndFeatures sequenceAndFeatures = sequencesAndFeatures.iterator().next();
            Feature f = sequenceAndFeatures.getFeatures().get(0);
    
            EditFeatureDialog dialog;
    
            // If the dialog cannot be built, an error message is shown and nothing is changed.
            try {
                dialog = new EditFeatureDialog(getManager(), true, f, "Edit Annotation");
            } catch (IOException e1) {
                ClcMessages.showError(manager.getCurrentMainFrame(), "I/O error", "An I/O error occurred when trying to initialize dialog");
                return;
            }
            dialog.setVisible(true);
            Feature featNew = dialog.getFeature();
            // A null feature from the dialog leaves the sequence untouched.
            if (featNew != null) {
                BasicSequence basicSequence = sequenceAndFeatures.getSequence();
                ClcObject object;
                // The undo block and the history go on the sequence itself when it is a full
                // Sequence, and otherwise on the containing sequenceAccessible.
                if (basicSequence instanceof Sequence)
                    object = (ClcObject) basicSequence;
                else
                    object = sequenceAccessible;
    
                object.startUndoAndEventBlock("Changed annotation");
    
                // Removal and addition happen inside the same block, so the replacement is
                // recorded under the single "Changed annotation" label rather than as a separate
                // delete and add.
                basicSequence.removeFeature(f);
                basicSequence.addFeature(featNew);
    
                // The history entry is built from both the new and the old feature before the
                // block is closed.
                HistoryEntry he = SequenceFeatureEditingTools.createFeatureChangeHistory(featNew, f, getManager());
                object.addHistory(he);
    
                object.endUndoAndEventBlock();
            }
        }
    }

}
