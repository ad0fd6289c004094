// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.sequencelist;

import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import java.util.Arrays;

public final class SequenceListEditorTools {
    private SequenceListEditorTools() {
    }

    /** Removes the sequences at the indices from the list, as one undoable change with a history entry. */
    public static void deleteSequences(SequenceList list, int[] indices, ApplicationContext context) {
        int[] sorted = indices.clone();
        Arrays.sort(sorted);
        list.startUndoAndEventBlock("Delete sequences");
        try {
            for (int i = sorted.length - 1; i >= 0; i--) {
                list.removeSequence(sorted[i]);
            }
            list.addHistory(new HistoryEntry("Deleted " + sorted.length + (sorted.length == 1 ? " sequence" : " sequences"), context));
        } finally {
            list.endUndoAndEventBlock();
        }
    }
}
