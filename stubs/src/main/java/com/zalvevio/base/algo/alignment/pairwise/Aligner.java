// Stand-in for the absent workbench host.
package com.zalvevio.base.algo.alignment.pairwise;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

// Aligns two sequences.
public abstract class Aligner {
    protected Sequence sequenceOne;
    protected Sequence sequenceTwo;

    public void setSequenceOne(Sequence sequenceOne) {
        this.sequenceOne = sequenceOne;
    }

    public void setSequenceTwo(Sequence sequenceTwo) {
        this.sequenceTwo = sequenceTwo;
    }

    // One row per alignment column: {position in one, position in two}, -1 for a gap.
    public abstract int[][] getAlignmentIndices();
}
