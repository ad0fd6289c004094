package com.zalvevio.progene.hydroplot;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditorModel;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ProteinSequence;

import java.awt.Color;

/**
 * Track model for the Engelman scale: window means of the scale held by EngelmanPlotGenerator.
 */
public class EngelmanHydroPlotInfoProviderModel extends AbstractHydroPlotInfoProviderModel {

    private static final Color GRAPH_COLOR = new Color(200, 0, 0);

    public EngelmanHydroPlotInfoProviderModel(int[] windowLengths) {
        super(windowLengths);
    }

    public String getName() {
        return "Engelman";
    }

    public String getId() {
        return "EngelmanHydroPlotInfoProvider";
    }

    public Color getGraphColor() {
        return GRAPH_COLOR;
    }

    /**
     * A fresh model for the given editor, with the same window lengths and chosen window.
     */
    public EngelmanHydroPlotInfoProviderModel createClone(SequenceTypeEditorModel editorModel) {
        return copySettingsTo(new EngelmanHydroPlotInfoProviderModel(getWindowLengths()));
    }

    @Override
    protected HydroPlotGenerator createGenerator(ProteinSequence sequence, int windowSize) {
        return new EngelmanPlotGenerator(sequence, windowSize);
    }
}
