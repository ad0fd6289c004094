// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.list;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

// Takes sequences one at a time; the list holds all that were consumed.
public class SequenceListSequenceConsumer {
    private final SequenceListBuilder builder = new SequenceListBuilder();

    public void consume(Sequence sequence) {
        builder.addSequence(sequence);
    }

    public SequenceList getSequenceList() {
        return builder.finish();
    }
}
