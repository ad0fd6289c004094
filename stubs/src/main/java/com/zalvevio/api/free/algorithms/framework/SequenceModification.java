// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithms.framework;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;

import java.util.Collections;
import java.util.List;

// The features an algorithm added to one sequence.
public class SequenceModification {
    private final Sequence sequence;
    private final List<Feature> addedFeatures;

    public SequenceModification(Sequence sequence, List<Feature> addedFeatures) {
        this.sequence = sequence;
        this.addedFeatures = addedFeatures;
    }

    public Sequence getSequence() {
        return sequence;
    }

    public List<Feature> getAddedFeatures() {
        return Collections.unmodifiableList(addedFeatures);
    }
}
