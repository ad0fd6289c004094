// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.editors.graph;

/** Side-panel settings of a whole function plot. */
public class FunctionPlotSidePanelModel {
    private boolean showAsHistogram;

    public boolean isShowAsHistogram() {
        return showAsHistogram;
    }

    public void setShowAsHistogram(boolean showAsHistogram) {
        this.showAsHistogram = showAsHistogram;
    }
}
