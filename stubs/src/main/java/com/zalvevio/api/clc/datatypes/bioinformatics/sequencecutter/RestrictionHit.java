// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.sequencecutter;

/** One site of an enzyme on a sequence; ordered by position. */
public class RestrictionHit implements Comparable<RestrictionHit> {
    private final SequenceCutter cutter;
    private final int pos;
    private final boolean onPosStrand;

    public RestrictionHit(SequenceCutter cutter, int pos, boolean onPosStrand) {
        this.cutter = cutter;
        this.pos = pos;
        this.onPosStrand = onPosStrand;
    }

    public SequenceCutter getCutter() {
        return cutter;
    }

    public int getPos() {
        return pos;
    }

    public boolean isOnPosStrand() {
        return onPosStrand;
    }

    @Override
    public int compareTo(RestrictionHit o) {
        return Integer.compare(pos, o.pos);
    }
}
