// Stand-in for the absent workbench host.
package com.zalvevio;

/** Overlap alignment of the two sequences near the seed matches of its scorer. */
public class SeededPairwiseAligner extends PairwiseAligner {
    private final SeededScorer scorer;

    public SeededPairwiseAligner(SeededScorer scorer) {
        this.scorer = scorer;
    }

    @Override
    public int[][] getAlignment() {
        return scorer.align(first.getString(), second.getString());
    }
}
