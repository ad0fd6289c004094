// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.circular.drawing;

import com.zalvevio.api.clc.editors.graphics.sequence.PositionProvider;
import com.zalvevio.api.clc.graphics.framework.ChildDrawingNode;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.FeatureListener;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeCanvasRendererContext;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.features.FeatureInfoProvider;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.sidepanel.FeatureShowModel;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.sidepanel.FeatureStrandMode;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.util.FeatureRenderSettings;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

/** Features drawn around a circular sequence view (the renderer is not rebuilt): keeps what it draws. */
public class CircularFeatureNode extends ChildDrawingNode {
    private final SequenceTypeCanvasRendererContext context;
    private final FeatureShowModel showModel;
    private final Sequence sequence;
    private final PositionProvider positionProvider;
    private final FeatureInfoProvider featureInfoProvider;
    private final FeatureStrandMode strandMode;
    private final FeatureRenderSettings renderSettings;
    private final FeatureListener featureListener;

    public CircularFeatureNode(SequenceTypeCanvasRendererContext context, FeatureShowModel showModel, Sequence sequence,
            PositionProvider positionProvider, FeatureInfoProvider featureInfoProvider, FeatureStrandMode strandMode,
            FeatureRenderSettings renderSettings, FeatureListener featureListener) {
        this.context = context;
        this.showModel = showModel;
        this.sequence = sequence;
        this.positionProvider = positionProvider;
        this.featureInfoProvider = featureInfoProvider;
        this.strandMode = strandMode;
        this.renderSettings = renderSettings;
        this.featureListener = featureListener;
    }

    public SequenceTypeCanvasRendererContext getContext() {
        return context;
    }

    public FeatureShowModel getShowModel() {
        return showModel;
    }

    public Sequence getSequence() {
        return sequence;
    }

    public PositionProvider getPositionProvider() {
        return positionProvider;
    }

    public FeatureInfoProvider getFeatureInfoProvider() {
        return featureInfoProvider;
    }

    public FeatureStrandMode getStrandMode() {
        return strandMode;
    }

    public FeatureRenderSettings getRenderSettings() {
        return renderSettings;
    }

    public FeatureListener getFeatureListener() {
        return featureListener;
    }
}
