/*
 * Adds one new annotation to every selected row of an alignment at once. The alignment selection
 * sets both whether the action is enabled (setContext) and the region the dialog starts with
 * (getFeature). saveFeature then maps that alignment region onto each selected row's own positions
 * before adding a copy per row. The base class keeps the last used name and type across
 * invocations.
 */
package com.zalvevio.progene.editors.alignment.actions;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.AlignmentEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.util.FeatureInfo;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.AlignmentSelection;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.AlignmentSequenceIndexer;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.BasicIndexer;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.interval.Interval;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.RegionTools;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.editors.newsequence.actions.AbstractFeatureManipulationAction;

import java.util.Iterator;

import javax.swing.Action;

/**
 * Allows features to be added in the alignment editor.
 */
public class AddAlignmentFeatureAction extends
		AbstractFeatureManipulationAction {
	private static final long serialVersionUID = 8193517502551542791L;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(WorkbenchManager manager) {
		// Registering in the selection-edit group ties this action to the alignment's selection
		// menu rather than to a clicked feature.
		super.init(manager);
		manager.getActionManager().findActionGroup(
				"AlignmentSelectionEditActionGroup").addAction(this);
	}

	@Override
	public void setContext(final SequenceTypeEditor editor,
			final Sequence sequence, final FeatureInfo featureInfo) {
		super.setContext(editor, sequence, featureInfo);
		// The selection read here is the alignment-wide one, so enabling depends on what is
		// selected in the editor, not on the sequence or feature passed in.
		final AlignmentSelection selection = ((AlignmentEditor) editor)
				.getEditorModel().getAlignment().getSelection();
		Region region = selection.getRegion();
		// A null region and a region with no intervals are both treated as an empty selection: the
		// action is disabled with an explanatory tooltip.
		if (region == null) {
			putValue(Action.SHORT_DESCRIPTION, "Cannot edit empty selection");
			setEnabled(false);
			return;
		}
		Iterator<Interval> i = region.getIntervalIterator();
		if (!i.hasNext()) {
			putValue(Action.SHORT_DESCRIPTION, "Cannot edit empty selection");
			setEnabled(false);
			return;
		}
		i.next();
		// Clearing the tooltip removes the "empty selection" text left over from an earlier call
		// that disabled the action.
		setEnabled(true);
		putValue(Action.SHORT_DESCRIPTION, null);
	}

	public String getName() {
		return "Add Annotation";
	}

	public double getVersion() {
		return 1.0;
	}

	public String getClassKey() {
		return "AddFeatureAlignmentAction";
	}

	public int getPreferredMenuLocation() {
		// Sets the order of this entry in the menu relative to the others, e.g. Edit Annotation at
		// 10 comes before this at 20.
		return 20;
	}

	public ClcIcon createIcon() {
		return new DefaultClcIcon("editoractions/add_annotation");
	}

	@Override
	protected Feature getFeature() {
		Alignment align = ((AlignmentEditor) editor).getEditorModel()
				.getAlignment();
		// The region is taken in alignment coordinates straight from the selection; conversion to
		// sequence positions is left to saveFeature.
		Feature feature = new Feature(lastUsedName, align.getSelection()
				.getRegion());
		feature.setType(lastUsedType);
		return feature;
	}

	@Override
	protected void saveFeature(final Feature feature) {
		// Remembering name and type here makes the next getFeature pre-fill the dialog with what
		// the user last entered.
		lastUsedType = feature.getType();
		lastUsedName = feature.getName();
		final Alignment align = ((AlignmentEditor) editor).getEditorModel()
				.getAlignment();

		// add features
		align.startUndoAndEventBlock("add annotation");
		// Each changed sequence gets its own "Add annotation" entry inside this block, and the
		// alignment gets one summary entry after the loop.
		align.startNoChildHistoriesBlock();
		StringBuffer seqNames = new StringBuffer();
		int seqCount = 0;
		for (int i = 0; i < align.getSequenceCount(); i++) {
			// Each row needs its own indexer because the same alignment columns map to different
			// sequence positions on different rows.
			BasicIndexer indexProvider = new AlignmentSequenceIndexer(align, i);
			Sequence seq = align.getSequence(i);
			if (align.getSelection().isSequenceSelected(i)) {
				Region alignRegion = feature.getRegion();
				// The dialog's region is converted separately for each selected row, so every row
				// receives a feature at its own positions.
				Region seqRegion = RegionTools.convertFromAlignmentCoordinates(
						alignRegion, indexProvider);
				Feature f = feature.getFeatureWithRegion(seqRegion);
				HistoryEntry entry = new HistoryEntry("Add annotation",
						getManager());
				addHistoryParameters(f, entry);
				seq.addFeature(f);
				seq.addHistory(entry);
				// Builds a comma-separated list, e.g. rows "A" and "B" give "A, B".
				if (seqNames.length() != 0)
					seqNames.append(", ");
				seqNames.append(seq.getName());
				seqCount++;
			}
		}

		HistoryEntry entry = new HistoryEntry("Added sequence annotation",
				getManager());
		addHistoryParameters(feature, entry);
		// The parameter label is singular for exactly one row and "Sequences" otherwise, including
		// when no row was selected and the list is empty.
		if (seqCount == 1)
			entry.addParameterEntry("Sequence", seqNames.toString());
		else
			entry.addParameterEntry("Sequences", seqNames.toString());
		align.addHistory(entry);

		align.endNoChildHistoriesBlock();
		align.endUndoAndEventBlock();
	}

	@Override
	protected String getDialogTitle() {
		return "Add Annotation";
	}
}
