// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Holds the features of a sequence of a given length.
public class FeatureContainer {
    private final int length;
    private final List<Feature> features = new ArrayList<>();

    public FeatureContainer(int length) {
        this.length = length;
    }

    public int getLength() {
        return length;
    }

    public void add(Feature feature) {
        features.add(feature);
    }

    public boolean remove(Feature feature) {
        return features.remove(feature);
    }

    public List<Feature> getFeatures() {
        return Collections.unmodifiableList(features);
    }
}
