// Stand-in for the absent workbench host.
package com.zalvevio;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

/** Aligns query sequences to one reference; align() gives rows {reference position, query position} (-1 for a gap). */
public abstract class SequenceAligner {
    protected Sequence reference;
    protected Sequence query;

    public void setReference(Sequence reference) {
        this.reference = reference;
    }

    public void setQuery(Sequence query) {
        this.query = query;
    }

    public abstract int[][] align();
}
