/*
 * Copies one clicked feature from its source sequence onto other rows of the same alignment.
 * execute checks that features may be added to all sequences, then shows a modal dialog with one
 * checkbox per row. Rows are pre-checked unless they are the source row or already have a feature
 * of the same type within the converted span. On confirm, each checked row gets the feature region
 * mapped to its own positions plus a "Copied from" note. Each row gets a history entry, and one
 * summary entry goes on the alignment.
 */
package com.zalvevio.progene.editors.alignment.actions;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.tools.SequenceTools;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.AlignmentEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.AbstractSequenceTypeFeatureAction;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.SequenceType;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.AlignmentSequenceIndexer;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.BasicIndexer;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.RegionTools;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.datatypes.framework.permission.PermissionToolsUi;
import com.zalvevio.api.free.datatypes.framework.permission.Permissions;
import com.zalvevio.api.free.framework.help.HelpFetcher;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.EmptyIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Copies a single feature to other sequences in an alignment.
 */
public class TransferAlignmentFeatureAction extends
		AbstractSequenceTypeFeatureAction {
	private static final long serialVersionUID = 1L;

	public static final String PLUGIN_GROUP = "progene";

	@Override
	public void init(WorkbenchManager manager) {
		super.init(manager);
		// Shares the feature-edit group with the edit action, so it appears in the menu for a
		// clicked feature.
		manager.getActionManager().findActionGroup(
				"AlignmentFeatureEditActionGroup").addAction(this);
	}

	public double getVersion() {
		return 1.0;
	}

	public String getClassKey() {
		return "TransferAlignmentFeatureAction";
	}

	public String getName() {
		return "Copy Annotation to Other Sequences";
	}

	public boolean invokesDialog() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	public int getPreferredMenuLocation() {
		return 60;
	}

	protected void execute(ActionEvent e) throws PersistenceException {
		Alignment alignment = ((AlignmentEditor) editor).getEditorModel()
				.getAlignment();
		// Permission is sought for every sequence in the alignment up front, since the user can
		// choose any row as a destination.
		if (!PermissionToolsUi.seekPermission(
				SequenceTools.getSequences(SequenceType.ALL, alignment),
				Permissions.SEQUENCE_ADD_FEATURES, null, manager
						.getCurrentMainFrame())) {
			return;
		}

		ClcDialog dialog = new AnnotationDialog();
		dialog.setTitle("Copy Annotation");
		dialog.setVisible(true);
	}

	/** A dialog to query for all the to-be-annotated sequences. */
	private class AnnotationDialog extends ClcDialog {
		private static final long serialVersionUID = 1L;
		/**
		 * One box per alignment row; index i of this array matches alignment.getSequence(i), which
		 * confirmPressed relies on.
		 */
		private JCheckBox[] checkBoxes;

		public AnnotationDialog() {
			super(editor.getManager().getCurrentMainFrame(), "Copy", "Cancel",
					"Help");
			// Being modal, the dialog makes setVisible in execute wait until the user confirms or
			// cancels.
			setModal(true);
			final Alignment alignment = ((AlignmentEditor) editor)
					.getEditorModel().getAlignment();
			checkBoxes = new JCheckBox[alignment.getSequenceCount()];
			JPanel cbPanel = new JPanel();
			cbPanel.setLayout(new GridBagLayout());
			// A single constraints object is reused, with gridy advanced after each component to
			// stack them in one column.
			GridBagConstraints contstraints = new GridBagConstraints(0, 0, 1,
					1, 0, 0, GridBagConstraints.WEST,
					GridBagConstraints.NONE, new Insets(2, 2, 0, 2), 0, 0);

			final Action selectAllAction = new AbstractAction("Select All") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					// Select All and Deselect All skip the source row, whose box stays disabled
					// and unchecked.
					for (int i = 0; i < checkBoxes.length; i++)
						if (alignment.getSequence(i) != sequence)
							checkBoxes[i].setSelected(true);
				}
			};
			final Action deselectAllAction = new AbstractAction("Deselect All") {
				private static final long serialVersionUID = 1L;

				public void actionPerformed(ActionEvent e) {
					for (int i = 0; i < checkBoxes.length; i++)
						if (alignment.getSequence(i) != sequence)
							checkBoxes[i].setSelected(false);
				}
			};
			// The "All" box starts unchecked even though most rows start checked; toggling it sets
			// every non-source row to its own state.
			final JCheckBox allBox = new JCheckBox("<html><b>All</b></html>");
			allBox.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					if (allBox.isSelected())
						selectAllAction.actionPerformed(e);
					else
						deselectAllAction.actionPerformed(e);
				}
			});
			cbPanel.add(allBox, contstraints);
			contstraints.gridy++;

			// The label lets the inner feature scan skip straight to the next row as soon as one
			// conflicting feature is found.
			l1: for (int i = 0; i < checkBoxes.length; i++) {
				BasicIndexer indexProvider = new AlignmentSequenceIndexer(
						alignment, i);
				// The checkbox text comes from the editor's current name formatter, so it matches
				// how rows are labelled in the editor.
				checkBoxes[i] = new JCheckBox(editor.getEditorModel()
						.getLayoutModel().getSelectedFormatter().getName(
								alignment.getSequence(i)));
				cbPanel.add(checkBoxes[i], contstraints);
				contstraints.gridy++;
				if (alignment.getSequence(i) != sequence) {
					checkBoxes[i].setSelected(true);
					// check if the features overlaps with others of the same
					// type
					Region region = RegionTools.convertFromAlignmentCoordinates(
							featureInfo.region, indexProvider);
					// The span runs from the smallest position of the first interval to the
					// largest of the last, covering the whole converted region.
					int min = region.getFirstPos().getMin();
					int max = region.getLastPos().getMax();
					for (Iterator<Feature> j = alignment.getSequence(i)
							.getFeatureIterator(min, max, max - min); j
							.hasNext();) {
						Feature feature = j.next();
						// Only the feature type is compared, e.g. copying a "CDS" onto a row that
						// already has a "CDS" in that span leaves its box unchecked, but another
						// type does not.
						if (feature.getType().equals(featureInfo.feature.getType())) {
							checkBoxes[i].setSelected(false);
							continue l1;
						}
					}
				} else
					checkBoxes[i].setEnabled(false);
			}
			// A filler label in a second column on the last checkbox row takes the extra width,
			// keeping the checkboxes packed to the left.
			contstraints.gridx = 1;
			contstraints.fill = GridBagConstraints.HORIZONTAL;
			contstraints.weightx = 1;
			contstraints.gridy--;
			cbPanel.add(new JLabel(), contstraints);

			JScrollPane scrollPane = new JScrollPane(cbPanel);

			TransferAlignmentFeatureAction.this.manager.getHelpBroker().enableHelpOnButton(
					getHelpButton(),
					HelpFetcher.fetchHelpReference(this.getHelpPropertyKey()),
					TransferAlignmentFeatureAction.this.manager.getHelpBroker().getHelpSet());
			setComponent(scrollPane);
			pack();
			// After packing, the window is limited to 1024 by 768; longer lists still scroll
			// inside the scroll pane.
			setSize(new Dimension(Math.min(getWidth(), 1024), Math.min(
					getHeight(), 768)));
			setLocationRelativeTo(TransferAlignmentFeatureAction.this.getManager().getCurrentMainFrame());
		}

		public String getHelpPropertyKey() {
			return "TransferAlignmentFeatureAction";
		}

		@Override
		protected void confirmPressed() {
			Alignment alignment = ((AlignmentEditor) editor).getEditorModel()
					.getAlignment();
			// Every copy and its history entries fall in one undo block, so a single undo removes
			// the feature from all destination rows.
			alignment.startUndoAndEventBlock("transfer features");
			alignment.startNoChildHistoriesBlock();
			HistoryEntry parentEntry = new HistoryEntry("Copied annotation",
					TransferAlignmentFeatureAction.this.manager);
			parentEntry.addParameterEntry("Annotation", featureInfo.feature
					.toUserString());
			parentEntry.addParameterEntry("Source sequence", sequence.getName());

			boolean featureAdded = false;
			for (int i = 0; i < checkBoxes.length; i++) {
				if (checkBoxes[i].isSelected()) {
					final Sequence seq = alignment.getSequence(i);
					BasicIndexer indexProvider = new AlignmentSequenceIndexer(
							alignment, i);
					// The region is converted per destination row, because each row has its own
					// gaps relative to the alignment columns.
					Region region = RegionTools.convertFromAlignmentCoordinates(
							featureInfo.region, indexProvider);
					Feature feature = featureInfo.feature
							.getFeatureWithRegion(region);
					// The note names the source by accession when set, else by a non-empty name,
					// else "N/A"; the value carries its own quote marks.
					if (sequence.getAccession() != null)
						feature.addAnnotation("note", "\"Copied from "
								+ sequence.getAccession() + "\"");
					else if (sequence.getName() != null
							&& sequence.getName().length() > 0)
						feature.addAnnotation("note", "\"Copied from "
								+ sequence.getName() + "\"");
					else
						feature.addAnnotation("note", "\"Copied from: N/A \"");
					seq.addFeature(feature);
					HistoryEntry seqEntry = new HistoryEntry(
							"Annotation copied from another sequence",
							TransferAlignmentFeatureAction.this.manager);
					seqEntry.addParameterEntry("Annotation", feature
							.toUserString());
					seqEntry.addParameterEntry("Source", sequence.getName());
					seq.addHistory(seqEntry);
					// A "Destination sequence" parameter is added once per copied row, so the
					// summary lists every destination.
					parentEntry.addParameterEntry("Destination sequence", seq
							.getName());
					featureAdded = true;
				}
			}
			alignment.endNoChildHistoriesBlock();
			// The alignment summary is recorded only if at least one row was checked; with no box
			// checked the undo block holds no change.
			if (featureAdded)
				alignment.addHistory(parentEntry);
			alignment.endUndoAndEventBlock();
			super.confirmPressed();
		}
	}

	public ClcIcon createIcon() {
		// No icon image is shown for this action.
		return EmptyIcon.getInstance();
	}
}
