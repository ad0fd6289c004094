// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.editors.graph;

import com.zalvevio.api.free.editors.framework.Editor;
import java.util.ArrayList;
import java.util.List;

/** The workbench's plot editor (not rebuilt); keeps its side-panel models. */
public abstract class AbstractPlotEditor extends Editor {
    private final SidePanelModels sidePanelModels = new SidePanelModels();

    public SidePanelModels getSidePanelModels() {
        return sidePanelModels;
    }

    /** The side-panel models of a plot editor. */
    public static class SidePanelModels {
        public Object plotSidePanelModel = new FunctionPlotSidePanelModel();
        public final SeriesModels dataSeriesSidePanelModels = new SeriesModels();
    }

    /** The per-series side-panel models. */
    public static class SeriesModels {
        private final List<Object> models = new ArrayList<>();

        public Object getModel(int index) {
            while (models.size() <= index) {
                models.add(new FunctionSingleSeriesSidePanelModel());
            }
            return models.get(index);
        }
    }
}
