/*
 * Edits an existing annotation from a sequence, sequence-list or cluster editor. setContext keeps
 * the editor, the sequence and the feature info; getFeature passes that feature to the base class.
 * saveFeature swaps in the new feature with a history entry as one undo step, and does nothing
 * when no change is reported.
 */
package com.zalvevio.progene.editors.newsequence.actions;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.util.FeatureInfo;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;

public class EditSequenceFeatureAction 
   extends AbstractFeatureManipulationAction {

	private static final long serialVersionUID = -143974167964661218L;

	//=========================================
	
	public void init(WorkbenchManager manager) {
		super.init(manager);
		manager.getActionManager().findActionGroup("SequenceFeatureEditActionGroup").addAction(this);
		manager.getActionManager().findActionGroup("SequenceListFeatureEditActionGroup").addAction(this);
		manager.getActionManager().findActionGroup("SequenceClusterFeatureEditActionGroup").addAction(this);
	}

	//=========================================
	
	public void setContext(SequenceTypeEditor editor, Sequence sequence, FeatureInfo featureInfo) {
		this.editor = editor;
		this.sequence = sequence;
		// Unlike adding, editing needs the feature itself. Both getFeature and saveFeature read
		// featureInfo.feature, so a context must be set before either runs.
		this.featureInfo = featureInfo;
	}
	 
	 //===========================================
	 
	 public String getName() { 
	   return "Edit Annotation"; 
	 }
	 
	 //===========================================
	 
	 public double getVersion() { 
	   return 1.0; 
	 }
	 
	 //===========================================
	 
	 public String getClassKey() {
	   return "EditSequenceFeatureAction";
	 }
	 
	 //===========================================
	 
	 public int getPreferredMenuLocation() { 
	   // Add Annotation uses 20 here.
	   return 10; 
	 } 
	 
	 //===================================================

	 public ClcIcon createIcon() {
		return new DefaultClcIcon("editoractions/edit");
	 }
	 
	 //===========================================
	 
	 protected String getWindowTitle() {
		 return "Edit annotation";
	 }
	 
	 //===========================================
	 
	 protected Feature getFeature() {
		return featureInfo.feature;
	 }
	 
	 //===========================================
	 
	 protected void saveFeature(Feature newFeature) {
			// The last-used name and type are stored even when nothing changed and nothing is
			// saved.
			lastUsedType = newFeature.getType();
			lastUsedName = newFeature.getName();
			HistoryEntry entry = new HistoryEntry("Edit annotation", getManager());
			
			// addHistoryParameters also gets the old feature and reports whether anything changed.
			// Returning here, before the undo block opens, means an unchanged edit leaves no empty
			// undo step or history entry.
			boolean somethingChanged = addHistoryParameters(newFeature, entry, featureInfo.feature);
			if (!somethingChanged) {
				return;
			}
			
			sequence.startUndoAndEventBlock("Edit annotation");
			// The old feature is removed and the new one added, not changed in place. Both steps
			// and the history entry undo as one.
			sequence.removeFeature(featureInfo.feature);
			sequence.addFeature(newFeature);
			sequence.addHistory(entry);
			sequence.endUndoAndEventBlock();
	 }

	//================================================================================

	protected String getDialogTitle() {
		return "Edit Annotation";
	}
	
	//================================================================================
	
}
