// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature;

public class FeatureContainerFactory {
    public FeatureContainer createFeatureContainer(int length) {
        return new FeatureContainer(length);
    }
}
