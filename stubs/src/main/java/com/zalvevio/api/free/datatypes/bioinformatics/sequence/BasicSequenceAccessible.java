// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence;

// An object whose sequences can be reached one by one.
public interface BasicSequenceAccessible {
    BasicSequenceAccessor getBasicSequenceAccessor();

    interface BasicSequenceAccessor {
        int getBasicSequenceCount(SequenceType type);

        BasicSequence getBasicSequence(SequenceType type, int index);
    }
}
