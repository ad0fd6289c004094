// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.editors.graph;

import java.awt.Color;

/** Side-panel settings of one data series. */
public class FunctionSingleSeriesSidePanelModel {
    private Color lineColor = Color.BLACK;

    public Color getLineColor() {
        return lineColor;
    }

    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
    }
}
