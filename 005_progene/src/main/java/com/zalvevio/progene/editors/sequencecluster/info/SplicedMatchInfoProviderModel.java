package com.zalvevio.progene.editors.sequencecluster.info;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditorModel;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.ScatteredLocalAlignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceCluster;

import java.awt.Color;

/**
 * Percentage of the reads covering each column that are spliced (their alignment skips part of
 * the main sequence).
 */
public class SplicedMatchInfoProviderModel extends AbstractReadPlotInfoProviderModel {

    private static final Color GRAPH_COLOR = new Color(0, 150, 0);

    /**
     * The prototype registered at start; only its clones are bound to an assembly.
     */
    public SplicedMatchInfoProviderModel() {
        super(null);
    }

    private SplicedMatchInfoProviderModel(SequenceCluster cluster) {
        super(cluster);
    }

    public String getName() {
        return "Spliced matches";
    }

    public String getId() {
        return "SplicedMatchInfoProvider";
    }

    public Color getGraphColor() {
        return GRAPH_COLOR;
    }

    /**
     * A model bound to the editor's assembly, or null when the object is no assembly or lacks
     * the data (it holds no reads).
     */
    public SplicedMatchInfoProviderModel createClone(SequenceTypeEditorModel editorModel) {
        Object object = editorModel.getObject();
        if (!(object instanceof SequenceCluster)) {
            return null;
        }
        SequenceCluster cluster = (SequenceCluster) object;
        if (!(hasReads(cluster))) {
            return null;
        }
        return new SplicedMatchInfoProviderModel(cluster);
    }

    @Override
    protected double getReadValue(SequenceCluster cluster, ScatteredLocalAlignment read) {
        return isSpliced(read) ? 100 : 0;
    }
}
