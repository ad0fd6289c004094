// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.index;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

// Points at one sequence of a multi-sequence view.
public class SequenceLocator {
    private final Sequence sequence;
    private final int index;

    public SequenceLocator(Sequence sequence, int index) {
        this.sequence = sequence;
        this.index = index;
    }

    public Sequence getSequence() {
        return sequence;
    }

    public int getIndex() {
        return index;
    }
}
