// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.alignment.actions;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Edits made from the alignment editor. */
public abstract class AlignmentEditorTools {
    /** Removes the rows with the given numbers, then the columns left with gaps only; one undo step with a history entry. */
    public static void deleteSequences(Alignment alignment, int[] sequenceIndices, WorkbenchManager manager) {
        boolean[] remove = new boolean[alignment.getSequenceCount()];
        int removed = 0;
        for (int i : sequenceIndices) {
            if (i >= 0 && i < remove.length && !remove[i]) {
                remove[i] = true;
                removed++;
            }
        }
        if (removed == 0) {
            return;
        }
        int[] keep = new int[remove.length - removed];
        for (int i = 0, k = 0; i < remove.length; i++) {
            if (!remove[i]) {
                keep[k++] = i;
            }
        }
        alignment.startUndoAndEventBlock("Delete sequences");
        try {
            alignment.reorder(keep);
            List<Integer> usedColumns = new ArrayList<>();
            for (int c = 0; c < alignment.getLength(); c++) {
                for (int r = 0; r < alignment.getSequenceCount(); r++) {
                    if (alignment.isResidue(r, c)) {
                        usedColumns.add(c);
                        break;
                    }
                }
            }
            boolean[][] rows = new boolean[alignment.getSequenceCount()][usedColumns.size()];
            for (int r = 0; r < rows.length; r++) {
                for (int k = 0; k < usedColumns.size(); k++) {
                    rows[r][k] = alignment.isResidue(r, usedColumns.get(k));
                }
            }
            alignment.replaceLayout(rows);
            alignment.addHistory(new HistoryEntry("Deleted " + removed + (removed == 1 ? " sequence" : " sequences")
                    + " (rows " + Arrays.toString(sequenceIndices) + ")", manager));
        } finally {
            alignment.endUndoAndEventBlock();
        }
    }
}
