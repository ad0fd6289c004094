// Stand-in for the absent workbench host.
package com.zalvevio.base.algo.alignment.pairwise;

import com.zalvevio.base.algo.alignment.pairwise.local.FastFixPointLocalAffineGapAligner;

// The best local alignment of the two sequences.
public class LocalAligner extends Aligner {
    private final FastFixPointLocalAffineGapAligner aligner;

    public LocalAligner(FastFixPointLocalAffineGapAligner aligner) {
        this.aligner = aligner;
    }

    @Override
    public int[][] getAlignmentIndices() {
        return aligner.align(sequenceOne, sequenceTwo);
    }
}
