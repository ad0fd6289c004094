// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.drawing;

import com.zalvevio.api.clc.editors.graphics.sequence.PositionProvider;
import com.zalvevio.api.clc.editors.graphics.sequence.SequentialChildNode;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.FeatureListener;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeCanvasRendererContext;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.features.FeatureInfoProvider;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.sidepanel.FeatureShowModel;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.sidepanel.FeatureStrandMode;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.util.FeatureRenderSettings;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.SequenceProvider;

/** Draws features along a sequence (the drawing itself is the workbench's and is not rebuilt). */
public class FeatureNode extends SequentialChildNode {
    private final SequenceTypeCanvasRendererContext context;
    private final FeatureShowModel showModel;
    private final FeatureInfoProvider featureInfoProvider;
    private final FeatureStrandMode strandMode;
    private final SequenceProvider sequenceProvider;
    private final FeatureRenderSettings renderSettings;
    private final FeatureListener listener;

    public FeatureNode(SequenceTypeCanvasRendererContext context, FeatureShowModel showModel, PositionProvider letterPositionProvider,
            PositionProvider linePositionProvider, FeatureInfoProvider featureInfoProvider, FeatureStrandMode strandMode,
            SequenceProvider sequenceProvider, FeatureRenderSettings renderSettings, FeatureListener listener) {
        this.context = context;
        this.showModel = showModel;
        this.featureInfoProvider = featureInfoProvider;
        this.strandMode = strandMode;
        this.sequenceProvider = sequenceProvider;
        this.renderSettings = renderSettings;
        this.listener = listener;
    }

    public SequenceTypeCanvasRendererContext getContext() {
        return context;
    }

    public FeatureShowModel getShowModel() {
        return showModel;
    }

    public FeatureInfoProvider getFeatureInfoProvider() {
        return featureInfoProvider;
    }

    public FeatureStrandMode getStrandMode() {
        return strandMode;
    }

    public SequenceProvider getSequenceProvider() {
        return sequenceProvider;
    }

    public FeatureRenderSettings getRenderSettings() {
        return renderSettings;
    }

    public FeatureListener getListener() {
        return listener;
    }
}
