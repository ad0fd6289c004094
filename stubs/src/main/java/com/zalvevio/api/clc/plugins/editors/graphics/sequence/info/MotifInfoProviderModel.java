// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.info;

import com.zalvevio.api.clc.editors.graphics.sequence.PositionProvider;
import com.zalvevio.api.clc.editors.graphics.sequence.sidepanel.NameMode;
import com.zalvevio.api.clc.graphics.framework.ChildDrawingNode;
import com.zalvevio.api.clc.graphics.framework.ChildSizeTracker;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeCanvasRendererContext;
import com.zalvevio.api.clc.plugins.editors.graphics.sequence.sidepanel.FeatureStrandMode;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import java.util.Set;

/** A motif track's model: gives the drawing nodes for a sequence. */
public interface MotifInfoProviderModel {
    ChildDrawingNode getSequenceNode(PositionProvider letterPositionProvider, PositionProvider linePositionProvider,
            ChildSizeTracker childSizeTracker, SequenceTypeCanvasRendererContext canvasRendererContext, Sequence sequence,
            double sequenceDistance, FeatureStrandMode strandMode, boolean isSimple);

    ChildDrawingNode getCircularNode(PositionProvider radiusProvider, SequenceTypeCanvasRendererContext canvasRendererContext, Sequence sequence);

    void setSelectedSequence(Sequence sequence);

    void setNameModes(Set<NameMode> nameModes);
}
