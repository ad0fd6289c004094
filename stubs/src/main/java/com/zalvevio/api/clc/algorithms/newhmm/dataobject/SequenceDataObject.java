// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithms.newhmm.dataobject;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

/** The residues of a sequence as symbol indices of its alphabet. */
public class SequenceDataObject extends SequentialDataObject {
    private final Sequence sequence;

    public SequenceDataObject(Sequence sequence) {
        this.sequence = sequence;
    }

    public Sequence getSequence() {
        return sequence;
    }

    @Override
    public int getLength() {
        return sequence.getLength();
    }

    @Override
    public int getSymbol(int pos) {
        return sequence.getResidueIndexAt(pos);
    }
}
