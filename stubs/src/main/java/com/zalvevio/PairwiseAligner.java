// Stand-in for the absent workbench host.
package com.zalvevio;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

/** Aligns two sequences; getAlignment() gives rows {first position, second position} (-1 for a gap). */
public abstract class PairwiseAligner {
    protected Sequence first;
    protected Sequence second;

    public void setFirstSequence(Sequence first) {
        this.first = first;
    }

    public void setSecondSequence(Sequence second) {
        this.second = second;
    }

    public abstract int[][] getAlignment() throws InterruptedException;
}
