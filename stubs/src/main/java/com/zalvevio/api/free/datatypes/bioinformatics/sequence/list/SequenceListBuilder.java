// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.list;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

import java.util.ArrayList;
import java.util.List;

// Collects sequences and makes a list of them.
public class SequenceListBuilder {
    private final List<Sequence> sequences = new ArrayList<>();

    public void addSequence(Sequence sequence) {
        sequences.add(sequence);
    }

    public SequenceList finish() {
        return SequenceList.create("Sequence list", sequences);
    }
}
