package com.zalvevio.progene.hydroplot;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditorModel;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.ProteinSequence;

import java.awt.Color;

/**
 * Track model for the Kyte-Doolittle scale: window means of the scale held by KyteDoolittlePlotGenerator.
 */
public class KyteDoolittleHydroPlotInfoProviderModel extends AbstractHydroPlotInfoProviderModel {

    private static final Color GRAPH_COLOR = new Color(0, 0, 200);

    public KyteDoolittleHydroPlotInfoProviderModel(int[] windowLengths) {
        super(windowLengths);
    }

    public String getName() {
        return "Kyte-Doolittle";
    }

    public String getId() {
        return "KyteDoolittleHydroPlotInfoProvider";
    }

    public Color getGraphColor() {
        return GRAPH_COLOR;
    }

    /**
     * A fresh model for the given editor, with the same window lengths and chosen window.
     */
    public KyteDoolittleHydroPlotInfoProviderModel createClone(SequenceTypeEditorModel editorModel) {
        return copySettingsTo(new KyteDoolittleHydroPlotInfoProviderModel(getWindowLengths()));
    }

    @Override
    protected HydroPlotGenerator createGenerator(ProteinSequence sequence, int windowSize) {
        return new KyteDoolittlePlotGenerator(sequence, windowSize);
    }
}
