// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence;

// An object made of sequences of one alphabet type (a sequence, a list, ...).
public interface SequenceSource {
    String getAlphabetType();
}
