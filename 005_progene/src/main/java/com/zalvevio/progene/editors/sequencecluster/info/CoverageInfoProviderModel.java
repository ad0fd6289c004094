package com.zalvevio.progene.editors.sequencecluster.info;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditorModel;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.ScatteredLocalAlignment;
import com.zalvevio.api.free.datatypes.bioinformatics.sequencecluster.SequenceCluster;

import java.awt.Color;

/**
 * Read depth along the assembly: the number of reads covering each column.
 */
public class CoverageInfoProviderModel extends AbstractReadPlotInfoProviderModel {

    private static final Color GRAPH_COLOR = new Color(0, 0, 200);

    /**
     * The prototype registered at start; only its clones are bound to an assembly.
     */
    public CoverageInfoProviderModel() {
        super(null);
    }

    private CoverageInfoProviderModel(SequenceCluster cluster) {
        super(cluster);
    }

    public String getName() {
        return "Coverage";
    }

    public String getId() {
        return "CoverageInfoProvider";
    }

    public Color getGraphColor() {
        return GRAPH_COLOR;
    }

    /**
     * A model bound to the editor's assembly; for any other object it has no values.
     */
    public CoverageInfoProviderModel createClone(SequenceTypeEditorModel editorModel) {
        Object object = editorModel.getObject();
        return new CoverageInfoProviderModel(object instanceof SequenceCluster ? (SequenceCluster) object : null);
    }

    @Override
    protected double getReadValue(SequenceCluster cluster, ScatteredLocalAlignment read) {
        return 1;
    }

    /**
     * Read depth: the number of reads covering the column, 0 where none does.
     */
    @Override
    protected double combine(double sum, int count) {
        return count;
    }
}
