// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.sequence;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.sidepanel.FeatureShowModel;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.Feature;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.feature.FeatureSource;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.SequenceIndexer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** The features of a source drawn along a sequence: those of the types the show model shows. */
public class FeatureLayer extends SequenceLayer {
    private final FeatureShowModel showModel;
    private final SequenceIndexer indexer;
    private final FeatureSource source;

    public FeatureLayer(FeatureShowModel showModel, SequenceIndexer indexer, FeatureSource source) {
        this.showModel = showModel;
        this.indexer = indexer;
        this.source = source;
    }

    public FeatureShowModel getShowModel() {
        return showModel;
    }

    public SequenceIndexer getIndexer() {
        return indexer;
    }

    public FeatureSource getSource() {
        return source;
    }

    /** The features drawn: every feature of the source whose type the show model shows. */
    public List<Feature> getShownFeatures() {
        List<Feature> shown = new ArrayList<>();
        for (Iterator<Feature> it = source.getFeatureIterator(); it.hasNext();) {
            Feature f = it.next();
            if (showModel.shouldShow(f.getType())) {
                shown.add(f);
            }
        }
        return shown;
    }
}
