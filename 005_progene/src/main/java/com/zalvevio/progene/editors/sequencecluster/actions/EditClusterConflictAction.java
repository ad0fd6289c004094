/*
 * Lets the user change an existing conflict annotation from the cluster conflict table. It
 * registers in the same "ClusterConflictActionGroup" as the add action. setContext stores the
 * row's sequence and current feature, which execute then relies on. execute opens an
 * EditFeatureDialog on an object made from the current feature. If the user returns a feature,
 * execute swaps the old feature for the new one and logs only the fields that changed, all inside
 * one undo and event block.
 */
package com.zalvevio.progene.editors.sequencecluster.actions;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.clc.datatypes.bioinformatics.sequencecluster.table.ClusterConflictAction;
import com.zalvevio.api.free.actions.framework.DefaultClcAction;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.editors.newsequence.actions.feature.EditFeatureDialog;

import java.awt.event.ActionEvent;
import java.io.IOException;

/**
 * Edit conflict from cluster editor action
 *
 */
public class EditClusterConflictAction extends DefaultClcAction implements ClusterConflictAction {
	public static final String PLUGIN_GROUP = "progene";
	private static final long serialVersionUID = -1957995356044828506L;
	private Sequence sequence;
	private Feature currentFeature;
	
	@Override
	public void init(WorkbenchManager manager) {
		super.init(manager);
		manager.getActionManager().findActionGroup(
			"ClusterConflictActionGroup"
		).addAction(this);
	}

	/**
	 * The mirror of the add action's rule: enabled only when isAnnotated is true, since an
	 * existing feature is needed to edit.
	 */
	public void setContext(Sequence sequence, boolean isAnnotated, Feature currentFeature) {
		this.sequence = sequence;
		this.setEnabled(isAnnotated);
		this.currentFeature = currentFeature;
	}
		
	protected void execute(ActionEvent e) throws PersistenceException, IOException {
		// The dialog receives the result of createObject rather than currentFeature itself.
		// currentFeature is kept as it was so it can be removed from the sequence and compared
		// against the dialog's result afterwards.
		Feature clone = currentFeature.createObject();
		EditFeatureDialog dialog = new EditFeatureDialog(manager, true, clone, "Edit Annotation");
		dialog.setVisible(true);
		Feature newFeature = dialog.getFeature();
		// A null result from the dialog means no change: the method returns before opening an undo
		// block.
		if (newFeature == null) {
			return;
		}
		sequence.startUndoAndEventBlock("change conflict annotation");
		// The edit is carried out as a remove followed by an add, both inside one undo block, so a
		// single undo puts the old feature back.
		sequence.removeFeature(currentFeature);
		sequence.addFeature(newFeature);
		HistoryEntry entry = new HistoryEntry("Conflict annotation updated", getManager());
		// Only fields that differ get parameters, each as a New and Old pair. For example,
		// renaming "A" to "B" with the type and region unchanged records just New name B and Old
		// name A. If nothing differs, the entry is still added with no parameters.
		if (!currentFeature.getName().equals(newFeature.getName())) {
			entry.addParameterEntry("New name", newFeature.getName());
			entry.addParameterEntry("Old name", currentFeature.getName());
		}
		if (!currentFeature.getType().equals(newFeature.getType())) {
			entry.addParameterEntry("New type", newFeature.getType());
			entry.addParameterEntry("Old type", currentFeature.getType());
		}
		if (!currentFeature.getRegion().equals(newFeature.getRegion())) {
			entry.addParameterEntry("New region", newFeature.getRegion().toUserString());
			entry.addParameterEntry("Old region", currentFeature.getRegion().toUserString());
		}
		sequence.addHistory(entry);			
		sequence.endUndoAndEventBlock();
	}
	
	public String getName() {
		return "Edit Conflict Annotation";
	}

	public int getPreferredMenuLocation() {
		return 1;
	}

	public double getVersion() {
		return 1;
	}

	public String getClassKey() {
		return "EditClusterConflictAction";
	}

	public ClcIcon createIcon() {
		return new DefaultClcIcon("editoractions/edit");
	}
}
