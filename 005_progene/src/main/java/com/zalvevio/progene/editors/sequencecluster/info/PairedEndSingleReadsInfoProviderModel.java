package com.zalvevio.progene.editors.sequencecluster.info;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditorModel;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.ScatteredLocalAlignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceCluster;

import java.awt.Color;

/**
 * Percentage of the reads covering each column that are single paired reads: one read of a pair
 * whose mate did not match.
 */
public class PairedEndSingleReadsInfoProviderModel extends AbstractReadPlotInfoProviderModel {

    private static final Color GRAPH_COLOR = new Color(200, 100, 0);

    /**
     * The prototype registered at start; only its clones are bound to an assembly.
     */
    public PairedEndSingleReadsInfoProviderModel() {
        super(null);
    }

    private PairedEndSingleReadsInfoProviderModel(SequenceCluster cluster) {
        super(cluster);
    }

    public String getName() {
        return "Single paired reads";
    }

    public String getId() {
        return "PairedEndSingleReadsInfoProvider";
    }

    public Color getGraphColor() {
        return GRAPH_COLOR;
    }

    /**
     * A model bound to the editor's assembly, or null when the object is no assembly or lacks
     * the data (it holds no paired reads).
     */
    public PairedEndSingleReadsInfoProviderModel createClone(SequenceTypeEditorModel editorModel) {
        Object object = editorModel.getObject();
        if (!(object instanceof SequenceCluster)) {
            return null;
        }
        SequenceCluster cluster = (SequenceCluster) object;
        if (!(hasReads(cluster) && hasPairedReads(cluster))) {
            return null;
        }
        return new PairedEndSingleReadsInfoProviderModel(cluster);
    }

    @Override
    protected double getReadValue(SequenceCluster cluster, ScatteredLocalAlignment read) {
        return read.isPaired() && read.getPairDistance() < 0 ? 100 : 0;
    }
}
