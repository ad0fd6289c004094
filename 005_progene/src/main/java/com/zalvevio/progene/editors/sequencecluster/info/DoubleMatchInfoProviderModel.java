package com.zalvevio.progene.editors.sequencecluster.info;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditorModel;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.ScatteredLocalAlignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceCluster;

import java.awt.Color;

/**
 * Percentage of the reads covering each column that also match other places.
 */
public class DoubleMatchInfoProviderModel extends AbstractReadPlotInfoProviderModel {

    private static final Color GRAPH_COLOR = new Color(200, 0, 0);

    /**
     * The prototype registered at start; only its clones are bound to an assembly.
     */
    public DoubleMatchInfoProviderModel() {
        super(null);
    }

    private DoubleMatchInfoProviderModel(SequenceCluster cluster) {
        super(cluster);
    }

    public String getName() {
        return "Non-specific matches";
    }

    public String getId() {
        return "DoubleMatchInfoProvider";
    }

    public Color getGraphColor() {
        return GRAPH_COLOR;
    }

    /**
     * A model bound to the editor's assembly, or null when the object is no assembly or lacks
     * the data (it holds no reads).
     */
    public DoubleMatchInfoProviderModel createClone(SequenceTypeEditorModel editorModel) {
        Object object = editorModel.getObject();
        if (!(object instanceof SequenceCluster)) {
            return null;
        }
        SequenceCluster cluster = (SequenceCluster) object;
        if (!(hasReads(cluster))) {
            return null;
        }
        return new DoubleMatchInfoProviderModel(cluster);
    }

    @Override
    protected double getReadValue(SequenceCluster cluster, ScatteredLocalAlignment read) {
        return read.isNonSpecificMatch() ? 100 : 0;
    }
}
