// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.features;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.FeatureSource;

/** Supplies the features to draw. */
public interface FeatureInfoProvider {
    FeatureSource getFeatureSource();
}
