// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.index;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

// A sequence shown on its own: view and sequence positions coincide.
public class SequenceIndexer extends BasicIndexer {
    private final Sequence sequence;

    public SequenceIndexer(Sequence sequence) {
        this.sequence = sequence;
    }

    @Override
    public Sequence getSequence() {
        return sequence;
    }

    @Override
    public int getViewPosition(int sequencePosition) {
        return sequencePosition;
    }

    @Override
    public int getSequencePosition(int viewPosition) {
        return viewPosition >= 0 && viewPosition < sequence.getLength() ? viewPosition : -1;
    }

    @Override
    public int getViewLength() {
        return sequence.getLength();
    }
}
