// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.newsequence.actions;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.NameEditor;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

// An action in the menu of a sequence name clicked in an editor; the editor tells it which sequence.
public abstract class AbstractSequenceNameAction extends ClcAction {
    private static final long serialVersionUID = 1L;

    private NameEditor editor;
    private Sequence sequence;

    public void setContext(NameEditor editor, Sequence sequence) {
        this.editor = editor;
        this.sequence = sequence;
    }

    @Override
    public boolean appliesTo(Class<?>[] typeList) {
        return typeList != null && typeList.length == 1 && Sequence.class.isAssignableFrom(typeList[0]);
    }
}
