/*
 * Deletes the selected read from an assembly sequence cluster, registering under the
 * selected-sequence action group. setContext decides whether deletion is allowed for the current
 * sequence and explains any refusal in the tooltip. execute checks permission, then removes the
 * match inside a long-running operation and one undo block. When there is no consensus, it may ask
 * the user whether the reference or consensus should be updated. That answer is kept in user
 * settings under two keys, so it can be reused once the dialog is suppressed.
 */
package com.zalvevio.progene.editors.sequencecluster.actions;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.clc.editors.EditorUtils;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.AbstractSequenceTypeNameAction;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.SequenceLocator;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.AssemblySequenceCluster;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.AssemblySequenceClusterFacadeFactory;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.ConflictResolutionMode;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceCluster;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceClusterConflictTools;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.datatypes.framework.permission.PermissionToolsUi;
import com.zalvevio.api.free.datatypes.framework.permission.Permissions;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.editors.graphics.newsequence.actions.SequenceClusterNameActionGroup;
import com.zalvevio.plugins.editors.graphics.sequencecluster.FreeSequenceClusterEditor;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

/**
 * Sequence cluster remove single sequence action.
 *
 */
public class RemoveSequenceClusterSequenceAction extends AbstractSequenceTypeNameAction {

	private static final long serialVersionUID = -182456562261850688L;
	/**
	 * Both settings keys have the class name appended, which makes them specific to this action.
	 */
	private static final String SHOW_UPDATE_CONSENSUS_DIALOG = "show update consensus dialog " + RemoveSequenceClusterSequenceAction.class.getName();
	private static final String KEY_UPDATE_CONSENSUS = "update consensus " + RemoveSequenceClusterSequenceAction.class.getName();
	public static final String PLUGIN_GROUP = "progene";

	
	@Override
	public void init(WorkbenchManager manager) {
		super.init(manager);
		manager.getActionManager().findActionGroup(SequenceClusterNameActionGroup.SELECTED_SEQUENCE).addAction(this);
	}

	/**
	 * The checks run in order and the first match wins, each disabling the action with its own
	 * tooltip: main sequence, consensus sequence, last remaining match, then a sequence whose
	 * usage count is above zero. Main and consensus are matched by reference, not by equal
	 * content.
	 */
	public void setContext(SequenceTypeEditor editor, Sequence sequence) {
		super.setContext(editor, sequence);
		SequenceCluster cluster = (SequenceCluster)editor.getObject();
		if (cluster.getMainSequence() == sequence) {
			setEnabled(false);
			putValue(SHORT_DESCRIPTION, "Cannot remove main sequence");
		} else if (cluster.getConsensus() != null && cluster.getConsensus().getSequence() == sequence) {
			setEnabled(false);
			putValue(SHORT_DESCRIPTION, "Cannot remove consensus sequence");
		} else if (cluster.getMatchCount() == 1) {
			setEnabled(false);
			putValue(SHORT_DESCRIPTION, "Cannot remove the last sequence");
		}
		else if (sequence.getUsage() > 0) {
			setEnabled(false);
			putValue(SHORT_DESCRIPTION, "The sequence is in use and cannot be removed");			
		}
		else {
			// Clears any tooltip left by an earlier disabled context before the action is enabled
			// again.
			putValue(SHORT_DESCRIPTION, null);
			setEnabled(true);
		}		
	}

	public String getName() {
		return "Delete Sequence";
	}

	public double getVersion() {
		return 1;
	}

	public String getClassKey() {
		return "RemoveClusterSequenceAction";
	}

	public int getPreferredMenuLocation() {
		return 14;
	}

	protected void execute(ActionEvent e) throws PersistenceException {
		AssemblySequenceCluster cluster = (AssemblySequenceCluster) editor.getObject();
		// Permission is sought first, so a refusal returns before any long-running operation or
		// undo block is started.
		if (!PermissionToolsUi.seekPermission(cluster, Permissions.ALIGNMENT_DELETE_SEQUENCES, sequence, manager.getCurrentMainFrame())) {
			return;
		}
		EditorUtils.startLongRunningOperationInEdt(manager, this);
		// The locator is looked up before the undo block opens because both facade removal calls
		// below take it.
		SequenceLocator sequenceLocator = ((FreeSequenceClusterEditor)editor).getRootNode().getMultiIndexer().getSequenceLocator(sequence);
		cluster.startUndoAndEventBlock("remove sequence");
		HistoryEntry entry = new HistoryEntry("Removed sequence", manager);
		entry.addParameterEntry("Sequence name", sequence.getName());
		// The history entry goes into the same undo block as the removal, ahead of it.
		cluster.addHistory(entry);			
		// Without a consensus, the choice between the undoable facade removal and a plain
		// removeMatch by match number depends on the conflict resolution mode and the user's
		// answer. With a consensus, the facade is always used.
		if (cluster.getConsensus() == null) {
			boolean updateConsensus = false;
			ConflictResolutionMode mode = SequenceClusterConflictTools.getConflictResolutionModeAnnotation(cluster);
			// With no conflict resolution mode annotation the user is not asked, and
			// updateConsensus stays false, so the plain removeMatch path is taken.
			if (mode != null) {
				// While the dialog is still due, the user is asked and the answer is saved. Once
				// never show again is ticked, later removals reuse the saved answer, or false if
				// none was saved.
				if (manager.getUserSettingsManager().shouldDialogShow(SHOW_UPDATE_CONSENSUS_DIALOG)) {
					ClcMessages.NeverShowAgainResult res = new ClcMessages.NeverShowAgainResult();
					// The wording follows the mode. For FOLLOW_MAIN it offers to update conflict
					// annotations on the reference sequence; for any other mode, symbols and
					// conflict annotations on the consensus sequence.
					boolean followReference = mode == ConflictResolutionMode.FOLLOW_MAIN; 
					int option = ClcMessages.showConfirm(
							manager.getCurrentMainFrame(), 
							"Do you want to have " + (followReference ? "" : "symbols and ") + "conflict annotations updated on the " + (followReference ? "reference" : "consensus") + " sequence to reflect the removal?", 
							"Update " + (followReference ? "reference" : "consensus") + " sequence?", 
							JOptionPane.YES_NO_OPTION, 
							res);
					updateConsensus = option == 3;
					manager.getUserSettingsManager().setDialogShouldShow(SHOW_UPDATE_CONSENSUS_DIALOG, !res.isSet());
					manager.getUserSettingsManager().putObject(KEY_UPDATE_CONSENSUS, updateConsensus);
				} else {
					Boolean b = (Boolean)manager.getUserSettingsManager().getObject(KEY_UPDATE_CONSENSUS);
					if (b != null) {
						updateConsensus = b;
					}
				}
			}
			if (updateConsensus) {
				AssemblySequenceClusterFacadeFactory.createFacade().removeMatchUndoable(cluster, sequenceLocator);
			} else {
				cluster.removeMatch(cluster.getMatchNumber(sequence.getId()));
			}
		}
		else {
			AssemblySequenceClusterFacadeFactory.createFacade().removeMatchUndoable(cluster, sequenceLocator);
		}
		// The undo block is closed before the long-running operation ends, the reverse of the
		// order in which they were opened.
		cluster.endUndoAndEventBlock();
		EditorUtils.endLongRunningOperationInEdt(manager, this);
	}

	public ClcIcon createIcon() {
		return new DefaultClcIcon("editoractions/delete_sequence");
	}
}
