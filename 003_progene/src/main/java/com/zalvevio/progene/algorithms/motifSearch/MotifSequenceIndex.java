package com.zalvevio.progene.algorithms.motifSearch;

import com.zalvevio.api.clc.datatypes.bioinformatics.patterns.SequenceWrapper;
import com.zalvevio.progene.base.algo.motif.MotifSearchCallback;

import java.util.List;

/** Collects the hits of a motif search; as a MotifSearchCallback it takes them from 005's MotifSearcher. */
interface MotifSequenceIndex extends MotifSearchCallback {

    void addWrappers(int motifIndex, String sequenceId, List<SequenceWrapper> hits);

    void addWrapper(int motifIndex, SequenceWrapper hit);

    @Override
    default void handleHit(int motifIndex, SequenceWrapper hit) {
        addWrapper(motifIndex, hit);
    }

    @Override
    default void handleHits(int motifIndex, String sequenceId, List<SequenceWrapper> hits) {
        addWrappers(motifIndex, sequenceId, hits);
    }
}
