// Stand-in for the absent workbench host.
package com.zalvevio;

/** Aligns each query to the reference with an anchored overlap aligner (anchors set on the aligner). */
public class ProfileSequenceAligner extends SequenceAligner {
    private final AnchoredAligner aligner;

    public ProfileSequenceAligner(AnchoredAligner aligner) {
        this.aligner = aligner;
    }

    @Override
    public int[][] align() {
        return aligner.align(reference.getString(), query.getString());
    }
}
