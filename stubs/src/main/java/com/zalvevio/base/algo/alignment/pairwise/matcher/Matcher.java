// Stand-in for the absent workbench host.
package com.zalvevio.base.algo.alignment.pairwise.matcher;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

// Scores the residue at i in one sequence against the residue at j in another.
public abstract class Matcher {
    public abstract int score(Sequence s1, int i, Sequence s2, int j);
}
