// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.util;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.region.Region;

/** A feature as drawn: the feature and the region it is drawn at. */
public class FeatureInfo {
    public final Feature feature;
    public final Region region;

    public FeatureInfo(Feature feature, Region region) {
        this.feature = feature;
        this.region = region;
    }
}
