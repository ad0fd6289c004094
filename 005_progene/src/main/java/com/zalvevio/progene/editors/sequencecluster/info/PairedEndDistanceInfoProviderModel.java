package com.zalvevio.progene.editors.sequencecluster.info;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditorModel;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.ScatteredLocalAlignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceCluster;

import java.awt.Color;

/**
 * Mean distance between the two reads of a pair, over the reads of intact pairs covering each
 * column; NaN where no such read covers it.
 */
public class PairedEndDistanceInfoProviderModel extends AbstractReadPlotInfoProviderModel {

    private static final Color GRAPH_COLOR = new Color(150, 0, 150);

    /**
     * The prototype registered at start; only its clones are bound to an assembly.
     */
    public PairedEndDistanceInfoProviderModel() {
        super(null);
    }

    private PairedEndDistanceInfoProviderModel(SequenceCluster cluster) {
        super(cluster);
    }

    public String getName() {
        return "Paired distance";
    }

    public String getId() {
        return "PairedEndDistanceInfoProvider";
    }

    public Color getGraphColor() {
        return GRAPH_COLOR;
    }

    /**
     * A model bound to the editor's assembly, or null when the object is no assembly or lacks
     * the data (it holds no paired reads).
     */
    public PairedEndDistanceInfoProviderModel createClone(SequenceTypeEditorModel editorModel) {
        Object object = editorModel.getObject();
        if (!(object instanceof SequenceCluster)) {
            return null;
        }
        SequenceCluster cluster = (SequenceCluster) object;
        if (!(hasReads(cluster) && hasPairedReads(cluster))) {
            return null;
        }
        return new PairedEndDistanceInfoProviderModel(cluster);
    }

    @Override
    protected double getReadValue(SequenceCluster cluster, ScatteredLocalAlignment read) {
        return read.isPaired() && read.getPairDistance() >= 0 ? read.getPairDistance() : Double.NaN;
    }
}
