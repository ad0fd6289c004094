// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

/** Base of name actions: keeps the editor and sequence they were invoked on. */
public abstract class AbstractSequenceTypeNameAction extends ClcAction implements SequenceTypeNameAction {
    protected SequenceTypeEditor editor;
    protected Sequence sequence;

    @Override
    public void setContext(SequenceTypeEditor editor, Sequence sequence) {
        this.editor = editor;
        this.sequence = sequence;
    }

    @Override
    public boolean appliesTo(Class<?>[] typeList) {
        return false;
    }
}
