// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence;

import com.zalvevio.api.free.datatypes.ClcObject;

// An object whose sequences can be reached one by one (a sequence, a list, an alignment, a contig).
public abstract class BasicSequenceAccessible extends ClcObject {
    protected BasicSequenceAccessible(String name) {
        super(name);
    }

    public abstract BasicSequenceAccessor getBasicSequenceAccessor();

    public interface BasicSequenceAccessor {
        int getBasicSequenceCount(SequenceType type);

        BasicSequence getBasicSequence(SequenceType type, int index);
    }
}
