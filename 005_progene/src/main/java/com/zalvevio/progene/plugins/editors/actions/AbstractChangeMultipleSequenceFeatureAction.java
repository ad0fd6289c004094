/*
 * Provides a common guard for actions that change several selected sequence features. execute asks
 * for permission to change features, then checks how many features are selected before handing
 * over to the subclass. An empty selection, or one above the limit, stops the action with an
 * information message. Only a valid count reaches executeGivenValidFeatureSelections.
 */
package com.zalvevio.progene.plugins.editors.actions;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.MultipleSequenceFeaturesAction;
import com.zalvevio.api.free.datatypes.framework.permission.PermissionToolsUi;
import com.zalvevio.api.free.datatypes.framework.permission.Permissions;
import com.zalvevio.api.free.gui.dialog.ClcMessages;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

public abstract class AbstractChangeMultipleSequenceFeatureAction extends MultipleSequenceFeaturesAction {


	private static final long serialVersionUID = 1L;

	protected void execute(ActionEvent e) throws Exception {
        // Don't do anything if user does not have permission to change features
        JFrame frame = manager.getCurrentMainFrame();
        
        if (PermissionToolsUi.seekPermission(sequenceAccessible, Permissions.SEQUENCE_CHANGE_FEATURES, this, frame)) {
            long featureCount = countFeatures();

            if (featureCount < 1) {
                ClcMessages.showInformation(
                    frame,
                    "Select some annotations first.",
                    "Nothing selected");
                return;
            }
            
            // The bound is inclusive: 10000 selected features go ahead, 10001 are refused.
            int limit = 10000;
            
            if (featureCount > limit) {
                ClcMessages.showInformation(
                    frame,
                    "Only up to " + limit + " annotations can be modified at a time.",
                    "Selection too big");
                return;
            }
            
            executeGivenValidFeatureSelections(featureCount);
        }

        }

    /**
     * Called only after permission was granted and the count is between 1 and 10000; it receives
     * that count.
     */
    protected abstract void executeGivenValidFeatureSelections(
        long featureCount) throws Exception;

}
