// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;

// A named run of residues carrying features.
public interface BasicSequence {
    String getName();

    int getLength();

    void addFeature(Feature feature);

    void removeFeature(Feature feature);
}
