// Stand-in for the absent workbench host.
package com.zalvevio.base.algo.alignment.pairwise.matcher;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

// Scores by a matrix over residue indices; indices past the matrix use its last row/column.
public class SequenceMatcher extends Matcher {
    private final int[][] scores;

    public SequenceMatcher(int[][] scores) {
        this.scores = scores;
    }

    @Override
    public int score(Sequence s1, int i, Sequence s2, int j) {
        return scores[clamp(s1.getResidueIndexAt(i))][clamp(s2.getResidueIndexAt(j))];
    }

    private int clamp(int index) {
        return index < 0 || index >= scores.length ? scores.length - 1 : index;
    }
}
