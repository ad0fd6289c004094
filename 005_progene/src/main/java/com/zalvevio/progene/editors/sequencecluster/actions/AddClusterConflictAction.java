/*
 * Lets the user add a conflict annotation to a sequence from the cluster conflict table. init
 * registers the action in the group found by the key "ClusterConflictActionGroup". setContext must
 * be called with the row's sequence before execute runs, because execute uses the stored sequence
 * and suggested feature. execute shows an EditFeatureDialog seeded with the suggestion. If the
 * dialog gives back a feature, execute adds it and a history entry inside one undo and event
 * block.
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
 * Add conflict to cluster editor action
 *
 */
public class AddClusterConflictAction extends DefaultClcAction implements ClusterConflictAction {
	private static final long serialVersionUID = -1957995356044828506L;
	public static final String PLUGIN_GROUP = "progene";
	private Sequence sequence;
	private Feature suggestedFeature;
	
	@Override
	public void init(WorkbenchManager manager) {
		super.init(manager);
		manager.getActionManager().findActionGroup(
			"ClusterConflictActionGroup"
		).addAction(this);
	}

	/**
	 * Enabled only when isAnnotated is false, so on a row that already has an annotation this
	 * action is greyed out, while the edit action's opposite rule enables that one.
	 */
	public void setContext(Sequence sequence, boolean isAnnotated, Feature suggestedFeature) {
		this.sequence = sequence;
		this.setEnabled(!isAnnotated);
		this.suggestedFeature = suggestedFeature;
	}
		
	protected void execute(ActionEvent e) throws PersistenceException, IOException {
		EditFeatureDialog dialog = new EditFeatureDialog(manager, true, suggestedFeature, "Add Annotation");
		dialog.setVisible(true);
		Feature newFeature = dialog.getFeature();
		// A null feature from the dialog ends the action before any undo block is opened, so
		// nothing is added and no history is recorded.
		if (newFeature == null) {
			return;
		}
		// Adding the feature and its history entry between the start and end calls makes them a
		// single undoable step whose events are held until the block ends.
		sequence.startUndoAndEventBlock("add conflict annotation");
		sequence.addFeature(newFeature);
		HistoryEntry entry = new HistoryEntry("Conflict annotation added", getManager());
		entry.addParameterEntry("Name", newFeature.getName());
		entry.addParameterEntry("Type", newFeature.getType());
		// The region is recorded in its user-facing text form rather than as the region object.
		entry.addParameterEntry("Region", newFeature.getRegion().toUserString());
		sequence.addHistory(entry);			
		sequence.endUndoAndEventBlock();
	}
	
	public String getName() {
		return "Add Conflict Annotation";
	}

	public int getPreferredMenuLocation() {
		return 0;
	}

	public double getVersion() {
		return 1;
	}

	public String getClassKey() {
		return "AddClusterConflictAction";
	}

	public ClcIcon createIcon() {
		return new DefaultClcIcon("editoractions/add_annotation");
	}
}
