// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

/** An editor showing one sequence. */
public interface SequenceEditor {
    Sequence getSequence();
}
