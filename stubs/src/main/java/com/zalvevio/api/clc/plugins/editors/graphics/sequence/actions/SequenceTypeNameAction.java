// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.actions;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeEditor;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

/** An action on a sequence name clicked in a view. */
public interface SequenceTypeNameAction {
    void setContext(SequenceTypeEditor editor, Sequence sequence);
}
