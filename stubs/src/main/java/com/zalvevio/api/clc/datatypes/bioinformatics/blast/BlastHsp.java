// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.blast;

import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.LocalAlignment;

/** One high-scoring segment pair of a BLAST hit (1-based, inclusive positions). */
public class BlastHsp {
    private final double bitScore;
    private final double eValue;
    private final int identities;
    private final int alignmentLength;
    private final int queryFrom;
    private final int queryTo;
    private final int hitFrom;
    private final int hitTo;
    private LocalAlignment alignment;

    public BlastHsp(double bitScore, double eValue, int identities, int alignmentLength, int queryFrom, int queryTo, int hitFrom, int hitTo) {
        this.bitScore = bitScore;
        this.eValue = eValue;
        this.identities = identities;
        this.alignmentLength = alignmentLength;
        this.queryFrom = queryFrom;
        this.queryTo = queryTo;
        this.hitFrom = hitFrom;
        this.hitTo = hitTo;
    }

    public double getBitScore() {
        return bitScore;
    }

    public double getEValue() {
        return eValue;
    }

    public int getIdentities() {
        return identities;
    }

    public int getAlignmentLength() {
        return alignmentLength;
    }

    public int getQueryFrom() {
        return queryFrom;
    }

    public int getQueryTo() {
        return queryTo;
    }

    public int getHitFrom() {
        return hitFrom;
    }

    public int getHitTo() {
        return hitTo;
    }

    /** The aligned hit segment against the query, when the search gave it. */
    public LocalAlignment getAlignment() {
        return alignment;
    }

    public void setAlignment(LocalAlignment alignment) {
        this.alignment = alignment;
    }
}
