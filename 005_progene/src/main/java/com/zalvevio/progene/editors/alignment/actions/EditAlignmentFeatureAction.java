/*
 * Edits one existing feature of one aligned sequence while showing it in alignment coordinates.
 * getFeature converts the feature from sequence to alignment positions for the dialog, and
 * saveFeature converts the edited result back. It then swaps the old feature for the new one and
 * logs history on both the sequence and the alignment. Both methods read the editor, sequence and
 * featureInfo context held by the base class.
 */
package com.zalvevio.progene.editors.alignment.actions;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.AlignmentEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.SequenceTypeFeatureAction;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.AlignmentSequenceIndexer;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.BasicIndexer;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.RegionTools;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.editors.newsequence.actions.AbstractFeatureManipulationAction;

/**
 * Allows the editing of features through the alignment.
 */
public class EditAlignmentFeatureAction extends
		AbstractFeatureManipulationAction implements SequenceTypeFeatureAction {
	private static final long serialVersionUID = 1L;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(WorkbenchManager manager) {
		super.init(manager);
		// Registered in the feature-edit group, so this action applies to a clicked feature rather
		// than to the selection.
		manager.getActionManager().findActionGroup(
				"AlignmentFeatureEditActionGroup").addAction(this);
	}

	public String getName() {
		return "Edit Annotation";
	}

	public double getVersion() {
		return 1.0;
	}

	public String getClassKey() {
		return "EditAlignmentFeatureAction";
	}

	public int getPreferredMenuLocation() {
		return 10;
	}

	public ClcIcon createIcon() {
		return new DefaultClcIcon("editoractions/edit");
	}

	@Override
	protected Feature getFeature() {
		// copy of the original feature in alignment coordinates
		Region seqRegion = featureInfo.feature.getRegion();
		Alignment align = ((AlignmentEditor) editor).getEditorModel()
				.getAlignment();

		// The indexer is built for the row holding the context sequence, so the conversion uses
		// that row's gaps.
		BasicIndexer indexProvider = new AlignmentSequenceIndexer(align, align
				.getSequenceNumber(sequence));
		Region alignRegion = RegionTools.convertToAlignmentCoordinates(
				seqRegion, indexProvider);
		// A new feature with the converted region is returned; the original featureInfo.feature is
		// left as it is.
		return featureInfo.feature.getFeatureWithRegion(alignRegion);
	}

	@Override
	protected void saveFeature(final Feature feature) {
		Alignment align = ((AlignmentEditor) editor).getEditorModel()
				.getAlignment();
		Region alignRegion = feature.getRegion();
		BasicIndexer indexProvider = new AlignmentSequenceIndexer(align, align
				.getSequenceNumber(sequence));
		// convert from alignment coordinates
		Region seqRegion = RegionTools.convertFromAlignmentCoordinates(
				alignRegion, indexProvider);
		Feature f = feature.getFeatureWithRegion(seqRegion);

		HistoryEntry seqEntry = new HistoryEntry("Edit annotation",
				getManager());
		// The history entry is filled by comparing against the original feature, and the boolean
		// it returns tells whether any field differed.
		boolean somethingChanged = addHistoryParameters(f, seqEntry,
				featureInfo.feature);
		if (!somethingChanged)
			return; // nothing changed, so do nothing
		align.startUndoAndEventBlock("add annotation");
		align.startNoChildHistoriesBlock();
		// remove the original feature, add the new one
		sequence.removeFeature(featureInfo.feature);
		sequence.addFeature(f);
		sequence.addHistory(seqEntry);
		HistoryEntry alignEntry = new HistoryEntry("Edited sequence annotation",
				getManager());
		// getFeature() is called again here to get the original in alignment coordinates, so the
		// alignment-level entry compares two alignment-coordinate features.
		addHistoryParameters(feature, alignEntry, getFeature());
		alignEntry.addParameterEntry("Sequence", sequence.getName());
		align.addHistory(alignEntry);
		align.endNoChildHistoriesBlock();
		align.endUndoAndEventBlock();

	}

	@Override
	protected String getDialogTitle() {
		return "Edit Annotation";
	}
}
