package com.zalvevio.progene.editors.sequencecluster.info;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditorModel;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.ScatteredLocalAlignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceCluster;

import java.awt.Color;

/**
 * Percentage of the reads covering each column that do not match the main sequence perfectly
 * (a mismatch, insertion or deletion anywhere in the read's alignment).
 */
public class NonPerfectMatchInfoProviderModel extends AbstractReadPlotInfoProviderModel {

    private static final Color GRAPH_COLOR = new Color(0, 150, 150);

    /**
     * The prototype registered at start; only its clones are bound to an assembly.
     */
    public NonPerfectMatchInfoProviderModel() {
        super(null);
    }

    private NonPerfectMatchInfoProviderModel(SequenceCluster cluster) {
        super(cluster);
    }

    public String getName() {
        return "Non-perfect matches";
    }

    public String getId() {
        return "NonPerfectMatchInfoProvider";
    }

    public Color getGraphColor() {
        return GRAPH_COLOR;
    }

    /**
     * A model bound to the editor's assembly, or null when the object is no assembly or lacks
     * the data (it holds no reads).
     */
    public NonPerfectMatchInfoProviderModel createClone(SequenceTypeEditorModel editorModel) {
        Object object = editorModel.getObject();
        if (!(object instanceof SequenceCluster)) {
            return null;
        }
        SequenceCluster cluster = (SequenceCluster) object;
        if (!(hasReads(cluster))) {
            return null;
        }
        return new NonPerfectMatchInfoProviderModel(cluster);
    }

    @Override
    protected double getReadValue(SequenceCluster cluster, ScatteredLocalAlignment read) {
        return isNonPerfect(cluster, read) ? 100 : 0;
    }
}
