/*
 * Wraps a circular drawing node that is built from one SequenceFeatureFactory. The constructor
 * asks the factory for a show model, a layer, render settings and a feature listener. It hands
 * these, with the sequence and the start position provider, to the node, which getCircularView
 * then returns.
 */
package com.zalvevio.progene.editors.sequence;

import com.zalvevio.api.clc.editors.graphics.sequence.PositionProvider;
import com.zalvevio.api.clc.graphics.framework.ChildDrawingNode;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.sidepanel.FeatureStrandMode;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.SequenceProvider;

public class CircularSequenceView
{
    private final com.zalvevio.plugins.editors.graphics.circular.b circularView;


    public CircularSequenceView(SequenceEditorModel model, SequenceTypeEditor editor, SequenceProvider sequenceProvider, PositionProvider startProvider)
    {
        final SequenceFeatureFactory factory = new SequenceFeatureFactory(model, editor, sequenceProvider);
        // The strand mode is fixed to ALL here, while LinearSequenceView takes it from its caller.
        // The sequence is read from the provider once, at construction.
        this.circularView = new com.zalvevio.plugins.editors.graphics.circular.b(editor, factory.createShowModel(), sequenceProvider.getSequence(), startProvider,
                factory.createLayer(), FeatureStrandMode.ALL, factory.createRenderSettings(), factory.createFeatureListener());
    }


    public ChildDrawingNode getCircularView()
    {
        return circularView;
    }
}
