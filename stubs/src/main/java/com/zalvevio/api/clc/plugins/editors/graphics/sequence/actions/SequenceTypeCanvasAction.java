// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;

/** An action on the canvas of a sequence view. */
public interface SequenceTypeCanvasAction {
    void setContext(SequenceTypeEditor editor);
}
