package com.zalvevio.progene.hydroplot;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditorModel;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ProteinSequence;

import java.awt.Color;

/**
 * Track model for the Rose scale: window means of the scale held by RosePlotGenerator.
 */
public class RoseHydroPlotInfoProviderModel extends AbstractHydroPlotInfoProviderModel {

    private static final Color GRAPH_COLOR = new Color(200, 100, 0);

    public RoseHydroPlotInfoProviderModel(int[] windowLengths) {
        super(windowLengths);
    }

    public String getName() {
        return "Rose";
    }

    public String getId() {
        return "RoseHydroPlotInfoProvider";
    }

    public Color getGraphColor() {
        return GRAPH_COLOR;
    }

    /**
     * A fresh model for the given editor, with the same window lengths and chosen window.
     */
    public RoseHydroPlotInfoProviderModel createClone(SequenceTypeEditorModel editorModel) {
        return copySettingsTo(new RoseHydroPlotInfoProviderModel(getWindowLengths()));
    }

    @Override
    protected HydroPlotGenerator createGenerator(ProteinSequence sequence, int windowSize) {
        return new RosePlotGenerator(sequence, windowSize);
    }
}
