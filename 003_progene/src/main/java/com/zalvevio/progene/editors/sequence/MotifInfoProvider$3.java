/*
 * Adapts one Sequence, captured when the instance is created, to the SequenceProvider interface;
 * getSequence returns that same object on every call.
 */
package com.zalvevio.progene.editors.sequence;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.SequenceProvider;

class MotifInfoProvider$3 implements SequenceProvider {
    final MotifInfoProvider this$0;
    final Sequence val$sequence;

    MotifInfoProvider$3(MotifInfoProvider motifinfoprovider, Sequence sequence) {
        this$0 = motifinfoprovider;
        val$sequence = sequence;
    }

    public Sequence getSequence() {
        return val$sequence;
    }
}
