// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.sequence;

import com.zalvevio.api.clc.editors.graphics.sequence.PositionProvider;
import com.zalvevio.api.clc.editors.graphics.sequence.SequentialChildNode;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.FeatureListener;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.sidepanel.FeatureShowModel;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.sidepanel.FeatureStrandMode;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.util.FeatureRenderSettings;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.SequenceProvider;

/** The linear view of a sequence with a feature layer (name as the code imports it; the renderer is not rebuilt). */
public class e extends SequentialChildNode {
    private final SequenceTypeEditor editor;
    private final FeatureShowModel showModel;
    private final PositionProvider viewProvider;
    private final PositionProvider transformProvider;
    private final SequenceLayer layer;
    private final FeatureStrandMode strandMode;
    private final SequenceProvider sequenceProvider;
    private final FeatureRenderSettings renderSettings;
    private final FeatureListener featureListener;

    public e(SequenceTypeEditor editor, FeatureShowModel showModel, PositionProvider viewProvider, PositionProvider transformProvider,
            SequenceLayer layer, FeatureStrandMode strandMode, SequenceProvider sequenceProvider, FeatureRenderSettings renderSettings,
            FeatureListener featureListener) {
        this.editor = editor;
        this.showModel = showModel;
        this.viewProvider = viewProvider;
        this.transformProvider = transformProvider;
        this.layer = layer;
        this.strandMode = strandMode;
        this.sequenceProvider = sequenceProvider;
        this.renderSettings = renderSettings;
        this.featureListener = featureListener;
    }

    public SequenceTypeEditor getEditor() {
        return editor;
    }

    public FeatureShowModel getShowModel() {
        return showModel;
    }

    public PositionProvider getViewProvider() {
        return viewProvider;
    }

    public PositionProvider getTransformProvider() {
        return transformProvider;
    }

    public SequenceLayer getLayer() {
        return layer;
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

    public FeatureListener getFeatureListener() {
        return featureListener;
    }
}
