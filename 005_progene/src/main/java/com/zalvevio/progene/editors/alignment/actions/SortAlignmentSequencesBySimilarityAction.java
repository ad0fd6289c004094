/*
 * Reorders the rows of the open alignment so that similar sequences end up next to each other.
 * After a permission check it computes Jukes-Cantor corrected distances and caps them. It then
 * builds a UPGMA tree from those distances and sorts the rows by that tree. The reorder and its
 * history entry share one undo block.
 */
package com.zalvevio.progene.editors.alignment.actions;

import com.zalvevio.algorithms.tree.UPGMA;
import com.zalvevio.api.base.math.matrix.Matrix;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.clc.datatypes.bioinformatics.alignment.JukesCantorMethods;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.AlignmentEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions.AbstractSequenceTypeNameAction;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.AlignmentTools;
import com.zalvevio.api.free.datatypes.bioinformatics.tree.PhyloTree;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.datatypes.framework.permission.PermissionToolsUi;
import com.zalvevio.api.free.datatypes.framework.permission.Permissions;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.editors.graphics.alignment.actions.AlignmentNameActionGroup;

import java.awt.event.ActionEvent;

/**
 * A sorting action for sorting the sequences in the alignment editor depending
 * on the similarity for the different sequences with one another.
 */
public class SortAlignmentSequencesBySimilarityAction extends
		AbstractSequenceTypeNameAction {
	private static final long serialVersionUID = 4977466437711710413L;
	public static final String PLUGIN_GROUP = "progene";
	/**
	 * Cap applied to every distance before tree building; Jukes-Cantor corrected distances grow
	 * without bound as sequences approach saturation, and capping keeps them finite for UPGMA.
	 */
	private static final double MAX_DISTANCE = 10; // 1000%!

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void init(WorkbenchManager manager) {
		super.init(manager);
		manager.getActionManager().findActionGroup(
				AlignmentNameActionGroup.ALL_SEQUENCES).addAction(this);
	}

	public String getName() {
		return "Sort by Similarity";
	}

	public double getVersion() {
		return 1.0;
	}

	public String getClassKey() {
		return "SortAlignmentSequencesBySimilarityAction";
	}

	public int getPreferredMenuLocation() {
		return 40;
	}

	protected void execute(ActionEvent e) throws PersistenceException {
		Alignment alignment = ((AlignmentEditor) editor).getEditorModel()
				.getAlignment();
		// If the user is not granted rearrange permission on the alignment, the action ends
		// without computing anything.
		if (!PermissionToolsUi.seekPermission(alignment,
				Permissions.ALIGNMENT_REARRANGE_SEQUENCES, alignment, manager
						.getCurrentMainFrame())) {
			return;
		}

		// Sequences are collected in row order and handed to UPGMA together with the distance
		// matrix.
		Sequence[] seqs = new Sequence[alignment.getSequenceCount()];
		for (int i = 0; i < seqs.length; i++) {
			seqs[i] = alignment.getSequence(i);
		}

		Matrix dist = null;

		dist = JukesCantorMethods.correctedDistanceMatrix(alignment);
		// Cap the distances at the maximum.
		setMatrixMax(dist, MAX_DISTANCE);

		PhyloTree tree = UPGMA.getTree(seqs, dist, true);
		// Sorting and the history entry share one undo block, so a single undo restores the
		// previous row order.
		alignment.startUndoAndEventBlock("sort by similarity");
		AlignmentTools.sortSequencesByTree(alignment, tree);
		alignment.addHistory(new HistoryEntry("Sorted sequences by similarity",
				getManager()));
		alignment.endUndoAndEventBlock();
	}

	/**
	 * Replaces every entry above max with max, e.g. 12.3 becomes 10 while 0.4 stays; NaN entries
	 * are left unchanged because a comparison with NaN is false.
	 */
	private void setMatrixMax(Matrix dist, double max) {
		for (int k = 0; k < dist.numRows(); k++) {
			for (int j = 0; j < dist.numColumns(); j++) {
				double d = dist.getEntry(k, j);
				if (d > max)
					dist.setEntry(k, j, max);
			}
		}
	}
};
