// Stand-in for the absent workbench host.
package com.zalvevio.api.base.translation;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

/** Translates sequences between residue kinds. */
public abstract class Translator {
    /** Translates from the first residue. */
    public Sequence translate(Sequence sequence) {
        return translate(sequence, 0);
    }

    /** Translates from the given (0-based) residue on. */
    public abstract Sequence translate(Sequence sequence, int offset);
}
