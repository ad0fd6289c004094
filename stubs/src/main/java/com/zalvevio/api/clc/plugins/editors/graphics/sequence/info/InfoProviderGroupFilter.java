// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.info;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeCanvasRendererContext;

/** Decides whether a group's prototype is offered in a view context. */
public interface InfoProviderGroupFilter {
    boolean accept(InfoProvider prototype, SequenceTypeCanvasRendererContext context);
}
