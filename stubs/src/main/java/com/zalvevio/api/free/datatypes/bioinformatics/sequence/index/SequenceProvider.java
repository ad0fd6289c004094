// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.index;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

public interface SequenceProvider {
    Sequence getSequence();
}
