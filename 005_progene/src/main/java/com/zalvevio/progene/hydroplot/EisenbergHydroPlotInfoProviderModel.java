package com.zalvevio.progene.hydroplot;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditorModel;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ProteinSequence;

import java.awt.Color;

/**
 * Track model for the Eisenberg scale: window means of the scale held by EisenbergPlotGenerator.
 */
public class EisenbergHydroPlotInfoProviderModel extends AbstractHydroPlotInfoProviderModel {

    private static final Color GRAPH_COLOR = new Color(0, 150, 0);

    public EisenbergHydroPlotInfoProviderModel(int[] windowLengths) {
        super(windowLengths);
    }

    public String getName() {
        return "Eisenberg";
    }

    public String getId() {
        return "EisenbergHydroPlotInfoProvider";
    }

    public Color getGraphColor() {
        return GRAPH_COLOR;
    }

    /**
     * A fresh model for the given editor, with the same window lengths and chosen window.
     */
    public EisenbergHydroPlotInfoProviderModel createClone(SequenceTypeEditorModel editorModel) {
        return copySettingsTo(new EisenbergHydroPlotInfoProviderModel(getWindowLengths()));
    }

    @Override
    protected HydroPlotGenerator createGenerator(ProteinSequence sequence, int windowSize) {
        return new EisenbergPlotGenerator(sequence, windowSize);
    }
}
