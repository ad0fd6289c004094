package com.zalvevio.progene.hydroplot;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditorModel;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ProteinSequence;

import java.awt.Color;

/**
 * Track model for the Cornette scale: window means of the scale held by CornettePlotGenerator.
 */
public class CornetteHydroPlotInfoProviderModel extends AbstractHydroPlotInfoProviderModel {

    private static final Color GRAPH_COLOR = new Color(0, 150, 150);

    public CornetteHydroPlotInfoProviderModel(int[] windowLengths) {
        super(windowLengths);
    }

    public String getName() {
        return "Cornette";
    }

    public String getId() {
        return "CornetteHydroPlotInfoProvider";
    }

    public Color getGraphColor() {
        return GRAPH_COLOR;
    }

    /**
     * A fresh model for the given editor, with the same window lengths and chosen window.
     */
    public CornetteHydroPlotInfoProviderModel createClone(SequenceTypeEditorModel editorModel) {
        return copySettingsTo(new CornetteHydroPlotInfoProviderModel(getWindowLengths()));
    }

    @Override
    protected HydroPlotGenerator createGenerator(ProteinSequence sequence, int windowSize) {
        return new CornettePlotGenerator(sequence, windowSize);
    }
}
