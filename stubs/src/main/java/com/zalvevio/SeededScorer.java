// Stand-in for the absent workbench host.
package com.zalvevio;

import java.util.List;

/** Substitution scores with affine gap costs, aligning only near the seed matches set. */
public class SeededScorer {
    private final AnchoredAligner aligner;

    /** A gap of length L costs gapOpen + (L - 1) * gapExtend (both negative). */
    public SeededScorer(SubstitutionScorer scorer, int gapOpen, int gapExtend) {
        this.aligner = new AnchoredAligner(scorer.getScoringMatrix(), gapOpen, gapExtend);
    }

    /** The seed matches (diagonal segments) the alignment is to follow. */
    public void setSeedMatches(List<?> seedMatches) {
        aligner.setAnchors(seedMatches);
    }

    int[][] align(String first, String second) {
        return aligner.align(first, second);
    }
}
