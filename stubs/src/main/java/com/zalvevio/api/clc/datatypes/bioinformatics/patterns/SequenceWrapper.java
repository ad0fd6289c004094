// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.patterns;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

/** A pattern hit: a score and a region [start, end) of a sequence, on the plus or minus strand. */
public class SequenceWrapper {
    private final double score;
    private final int startPosition;
    private final int endPosition;
    private final Sequence sequence;
    private final boolean reverse;

    public SequenceWrapper(double score, int startPosition, int endPosition, Sequence sequence, boolean reverse) {
        this.score = score;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
        this.sequence = sequence;
        this.reverse = reverse;
    }

    public double getScore() {
        return score;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public boolean isReverse() {
        return reverse;
    }

    public Sequence getSequence() {
        return sequence;
    }

    public String getSequenceName() {
        return sequence == null ? null : sequence.getName();
    }

    public String getSequenceId() {
        return sequence == null ? null : sequence.getId();
    }
}
