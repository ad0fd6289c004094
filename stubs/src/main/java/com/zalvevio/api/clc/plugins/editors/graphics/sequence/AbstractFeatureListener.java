// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.util.FeatureInfo;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import java.awt.event.MouseEvent;

/** A feature listener bound to an editor context; does nothing unless overridden. */
public class AbstractFeatureListener implements FeatureListener {
    protected final SequenceTypeCanvasRendererContext canvasRendererContext;

    public AbstractFeatureListener(SequenceTypeCanvasRendererContext canvasRendererContext) {
        this.canvasRendererContext = canvasRendererContext;
    }

    @Override
    public void mouseClicked(Sequence sequence, FeatureInfo featureInfo, MouseEvent e) {
    }

    @Override
    public void popup(Sequence sequence, FeatureInfo featureInfo, MouseEvent e) {
    }
}
