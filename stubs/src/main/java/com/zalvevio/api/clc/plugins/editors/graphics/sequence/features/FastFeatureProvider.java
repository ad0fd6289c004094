// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.features;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.sidepanel.FeatureShowModel;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.FeatureSource;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.SequenceIndexer;

/** Features of a source, filtered by a show model, on an indexed sequence. */
public class FastFeatureProvider implements FeatureInfoProvider {
    private final FeatureShowModel showModel;
    private final SequenceIndexer indexer;
    private final FeatureSource featureSource;

    public FastFeatureProvider(FeatureShowModel showModel, SequenceIndexer indexer, FeatureSource featureSource) {
        this.showModel = showModel;
        this.indexer = indexer;
        this.featureSource = featureSource;
    }

    public FeatureShowModel getShowModel() {
        return showModel;
    }

    public SequenceIndexer getIndexer() {
        return indexer;
    }

    @Override
    public FeatureSource getFeatureSource() {
        return featureSource;
    }
}
