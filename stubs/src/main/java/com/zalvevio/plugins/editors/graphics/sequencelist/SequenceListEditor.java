// Stand-in for the absent workbench host.
package com.zalvevio.plugins.editors.graphics.sequencelist;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.list.SequenceList;

/** The workbench's sequence list editor (not rebuilt). */
public abstract class SequenceListEditor extends com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceListEditor<SequenceList> {
    private static final long serialVersionUID = 1L;
}
