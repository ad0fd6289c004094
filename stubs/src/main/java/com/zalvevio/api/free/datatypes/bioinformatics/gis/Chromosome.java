// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.gis;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.BasicSequence;

// A named sequence of a genome, by length.
public class Chromosome {
    private final String name;
    private final long length;

    public Chromosome(String name, long length) {
        this.name = name;
        this.length = length;
    }

    public static Chromosome fromSequence(BasicSequence sequence) {
        return new Chromosome(sequence.getName(), sequence.getLength());
    }

    public String getName() {
        return name;
    }

    public long getLength() {
        return length;
    }
}
