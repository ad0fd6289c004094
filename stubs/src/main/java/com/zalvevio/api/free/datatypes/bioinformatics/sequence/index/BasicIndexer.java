// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.index;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.BasicSequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

// Maps positions of one sequence to positions of the view that shows it (e.g. alignment columns).
public abstract class BasicIndexer {
    public abstract Sequence getSequence();

    public BasicSequence getBasicSequence() {
        return getSequence();
    }

    // View position of a 0-based sequence position.
    public abstract int getViewPosition(int sequencePosition);

    // Sequence position shown at a view position, or -1 at a gap.
    public abstract int getSequencePosition(int viewPosition);

    public abstract int getViewLength();
}
