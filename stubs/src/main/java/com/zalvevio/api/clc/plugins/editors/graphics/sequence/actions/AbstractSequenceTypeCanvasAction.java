// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;
import com.zalvevio.api.free.actions.framework.ClcAction;

/** Base of canvas actions: keeps the editor they were invoked on. */
public abstract class AbstractSequenceTypeCanvasAction extends ClcAction implements SequenceTypeCanvasAction {
    protected SequenceTypeEditor editor;

    @Override
    public void setContext(SequenceTypeEditor editor) {
        this.editor = editor;
    }

    @Override
    public boolean appliesTo(Class<?>[] typeList) {
        return false;
    }
}
