// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence;

import com.zalvevio.api.free.editors.framework.MouseMode;

/** What a sequence-type editor offers the things it draws (info providers, feature nodes). */
public interface SequenceTypeCanvasRendererContext {
    SequenceTypeEditorModel getEditorModel();

    MouseMode getMouseMode();

    void suspendFollowSelection();

    void resumeFollowSelection();
}
