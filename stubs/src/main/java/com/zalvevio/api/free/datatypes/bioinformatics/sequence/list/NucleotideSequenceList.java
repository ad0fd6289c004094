// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.list;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

import java.util.Collection;

public class NucleotideSequenceList extends SequenceList {
    public NucleotideSequenceList(String name, Collection<? extends Sequence> sequences) {
        super(name, sequences);
    }
}
