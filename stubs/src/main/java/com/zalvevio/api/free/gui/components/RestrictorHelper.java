// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components;

import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;

/** Helpers for restrictors. */
public final class RestrictorHelper {
    private RestrictorHelper() {
    }

    /** The number of sequences in the selection plus the candidate (lists and alignments count their rows). */
    public static long getTotalNumberOfSequences(ClcObject[] currentSelectedObjects, ClcObject candidateObject) {
        long total = count(candidateObject);
        if (currentSelectedObjects != null) {
            for (ClcObject o : currentSelectedObjects) {
                total += count(o);
            }
        }
        return total;
    }

    private static long count(ClcObject o) {
        if (o instanceof Sequence) {
            return 1;
        }
        if (o instanceof SequenceList) {
            return ((SequenceList) o).size();
        }
        if (o instanceof Alignment) {
            return ((Alignment) o).getSequenceCount();
        }
        return 0;
    }
}
