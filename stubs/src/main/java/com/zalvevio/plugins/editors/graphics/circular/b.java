// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.circular;

import com.zalvevio.api.clc.editors.graphics.sequence.PositionProvider;
import com.zalvevio.api.clc.graphics.framework.ChildDrawingNode;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.FeatureListener;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.sidepanel.FeatureShowModel;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.sidepanel.FeatureStrandMode;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.util.FeatureRenderSettings;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.plugins.editors.graphics.sequence.SequenceLayer;

/** The circular view of a sequence with a feature layer (name as the code imports it; the renderer is not rebuilt). */
public class b extends ChildDrawingNode {
    private final SequenceTypeEditor editor;
    private final FeatureShowModel showModel;
    private final Sequence sequence;
    private final PositionProvider startProvider;
    private final SequenceLayer layer;
    private final FeatureStrandMode strandMode;
    private final FeatureRenderSettings renderSettings;
    private final FeatureListener featureListener;

    public b(SequenceTypeEditor editor, FeatureShowModel showModel, Sequence sequence, PositionProvider startProvider, SequenceLayer layer,
            FeatureStrandMode strandMode, FeatureRenderSettings renderSettings, FeatureListener featureListener) {
        this.editor = editor;
        this.showModel = showModel;
        this.sequence = sequence;
        this.startProvider = startProvider;
        this.layer = layer;
        this.strandMode = strandMode;
        this.renderSettings = renderSettings;
        this.featureListener = featureListener;
    }

    public SequenceTypeEditor getEditor() {
        return editor;
    }

    public FeatureShowModel getShowModel() {
        return showModel;
    }

    public Sequence getSequence() {
        return sequence;
    }

    public PositionProvider getStartProvider() {
        return startProvider;
    }

    public SequenceLayer getLayer() {
        return layer;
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
