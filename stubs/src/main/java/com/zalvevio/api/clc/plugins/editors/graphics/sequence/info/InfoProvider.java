// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.info;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeCanvasRendererContext;
import java.awt.Component;

/** Adds a graph or track below a sequence view. Registered as a prototype; each view gets a clone. */
public interface InfoProvider {
    InfoProvider createClone(SequenceTypeCanvasRendererContext canvasRendererContext);

    String getName();

    String getId();

    String getToolTipText();

    Component getGraphComponent();
}
