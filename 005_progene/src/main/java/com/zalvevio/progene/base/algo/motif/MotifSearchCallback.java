package com.zalvevio.progene.base.algo.motif;

import com.zalvevio.api.clc.datatypes.bioinformatics.patterns.SequenceWrapper;

import java.util.List;

/**
 * Receives the hits of a motif search. The motif index is the motif's position in the searched
 * motif list (0 when a single motif is searched).
 */
public interface MotifSearchCallback {

    /** One hit of the motif. */
    void handleHit(int motifIndex, SequenceWrapper hit);

    /** All hits of the motif in the sequence with the given id. */
    void handleHits(int motifIndex, String sequenceId, List<SequenceWrapper> hits);
}
