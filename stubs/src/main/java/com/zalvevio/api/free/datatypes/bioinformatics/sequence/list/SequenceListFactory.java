// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.list;

public class SequenceListFactory {
    public SequenceListBuilder createBuilder() {
        return new SequenceListBuilder();
    }

    public SequenceListSequenceConsumer createSequenceConsumer() {
        return new SequenceListSequenceConsumer();
    }
}
