/*
 * Adds a new annotation to a sequence, spanning the user's current selection. setContext stores
 * the editor and sequence and decides whether the action is enabled: it needs a non-empty selected
 * region, and in a cluster editor holding BLAST output only the main sequence may get features.
 * getFeature builds the feature with the last-used name and type, and saveFeature stores the new
 * values for next time, then adds the feature and its history entry as one undo step.
 */
package com.zalvevio.progene.editors.newsequence.actions;

import com.zalvevio.api.clc.datatypes.bioinformatics.blast.BlastOutput;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.util.FeatureInfo;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.interval.Interval;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ui.SequenceSelection;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceCluster;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.editors.graphics.sequencecluster.FreeSequenceClusterEditor;
import com.zalvevio.progene.editors.sequencecluster.actions.SequenceClusterSelectionEditActionGroup;

import java.util.Iterator;

public class AddSequenceFeatureAction extends AbstractFeatureManipulationAction {

	private static final long serialVersionUID = 1L;

	//=================================================================
	
	public void init(WorkbenchManager manager) {
		// Base initialisation runs first. Then the action joins the selection-edit groups for
		// single sequences, sequence lists and sequence clusters.
		super.init(manager);
		manager.getActionManager().findActionGroup("SequenceSelectionEditActionGroup").addAction(this);
		manager.getActionManager().findActionGroup("SequenceListSelectionEditActionGroup").addAction(this);
		manager.getActionManager().findActionGroup(SequenceClusterSelectionEditActionGroup.ID).addAction(this);
	}

	//=================================================================
	
	public void setContext(SequenceTypeEditor editor, Sequence sequence, FeatureInfo featureInfo) {
		this.editor = editor;
		this.sequence = sequence;
		SequenceSelection selection = sequence.getSelection();
		Region region = selection.getRegion();
		// A null region and a region with no intervals get the same treatment: the action is
		// disabled with an explanatory short description, and the method returns before the
		// cluster check.
		if (region == null) {
			putValue(SHORT_DESCRIPTION, "Cannot edit empty selection");
			setEnabled(false);
			return;
		}
		Iterator<Interval> i = region.getIntervalIterator();
		if (!i.hasNext()) {
			putValue(SHORT_DESCRIPTION, "Cannot edit empty selection");
			setEnabled(false);
			return;
		}
		i.next();
		// Re-enables the action and clears any earlier message, because an earlier context may
		// have disabled this instance; the cluster check below can still disable it again.
		setEnabled(true);
		putValue(SHORT_DESCRIPTION, null);
		
		if (editor instanceof FreeSequenceClusterEditor) {
			SequenceCluster cluster = ((FreeSequenceClusterEditor) editor).getCluster();
			// This is a reference comparison. For example, a selection on a hit row of a
			// BlastOutput cluster disables the action, while the same selection on the cluster's
			// main sequence leaves it enabled.
			if (cluster instanceof BlastOutput && cluster.getMainSequence() != sequence) {
				putValue(SHORT_DESCRIPTION, "Cannot add features to BLAST hit sequences");
				setEnabled(false);
				return;
			}
			
		}
		
	}
	 
	 //===========================================
	 
	 public String getName() { 
	   return "Add Annotation"; 
	 }
	 
	 //===========================================
	 
	 public double getVersion() { 
	   return 1.0; 
	 }
	 
	 //===========================================
	 
	 public String getClassKey() {
	   return "AddSequenceFeatureAction";
	 }
	 
	 //===========================================
	 
	 public int getPreferredMenuLocation() { 
	   return 20; 
	 }
	
	 public ClcIcon createIcon() {
		return new DefaultClcIcon("editoractions/add_annotation");
	 }
	 
	 //===================================================================

	 protected Feature getFeature() {
			// Reads the selection region at call time. Name and type start from whatever
			// saveFeature stored last.
			Feature feature = new Feature(lastUsedName, sequence.getSelection().getRegion());
			feature.setType(lastUsedType);
			return feature;
	 }

	//================================================================================
	
	protected void saveFeature(Feature newFeature) {
		lastUsedType = newFeature.getType();
		lastUsedName = newFeature.getName();
		HistoryEntry entry = new HistoryEntry("Add annotation", getManager());
		// Adding the feature and recording its history are grouped so they undo together; the
		// start call must always be matched by the end call below.
		sequence.startUndoAndEventBlock("Add annotation");
		addHistoryParameters(newFeature, entry);
		sequence.addFeature(newFeature);
		sequence.addHistory(entry);
		sequence.endUndoAndEventBlock();
	}

	//================================================================================

	protected String getDialogTitle() {
		return "Add Annotation";
	}

	//================================================================================
}
