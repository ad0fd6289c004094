/*
 * Wraps a linear sequence drawing node. The constructor builds a SequenceFeatureFactory and passes
 * its show model, layer, render settings and feature listener to the node. It also passes two
 * position providers, the caller's strand mode and the sequence provider, and getSequenceView
 * returns the node.
 */
package com.zalvevio.progene.editors.sequence;

import com.zalvevio.api.clc.editors.graphics.sequence.PositionProvider;
import com.zalvevio.api.clc.editors.graphics.sequence.SequentialChildNode;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.sidepanel.FeatureStrandMode;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.index.SequenceProvider;

public class LinearSequenceView
{
    private final com.zalvevio.plugins.editors.graphics.sequence.e sequenceView;
    private final SequenceFeatureFactory factory;


    public LinearSequenceView(SequenceEditorModel model, SequenceTypeEditor editor, PositionProvider viewProvider, PositionProvider transformalProvider,
                              SequenceProvider sequenceProvider, FeatureStrandMode strandMode)
    {
        this.factory = new SequenceFeatureFactory(model, editor, sequenceProvider);
        // Unlike the circular view, this node gets the SequenceProvider itself rather than one
        // Sequence read from it, and the caller picks the strand mode.
        this.sequenceView = new com.zalvevio.plugins.editors.graphics.sequence.e(editor, factory.createShowModel(), viewProvider, transformalProvider,
                factory.createLayer(), strandMode, sequenceProvider, factory.createRenderSettings(), factory.createFeatureListener());
    }


    public SequentialChildNode getSequenceView()
    {
        return sequenceView;
    }


}
