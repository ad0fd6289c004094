// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.tabular.feature;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.BasicSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Selected features of one sequence, with the sequence's index in its container. */
public class SequenceAndFeatures {
    private final BasicSequence sequence;
    private final int sequenceIndex;
    private final List<Feature> features;

    public SequenceAndFeatures(BasicSequence sequence, int sequenceIndex, List<Feature> features) {
        this.sequence = sequence;
        this.sequenceIndex = sequenceIndex;
        this.features = new ArrayList<>(features);
    }

    public BasicSequence getSequence() {
        return sequence;
    }

    public int getSequenceIndex() {
        return sequenceIndex;
    }

    public List<Feature> getFeatures() {
        return Collections.unmodifiableList(features);
    }
}
