// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.gis.track;

import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.bioinformatics.gis.Genome;

// Data of type T laid on the chromosomes of a genome.
public abstract class Track<T> extends ClcObject {
    private final Genome genome;

    protected Track(String name, Genome genome) {
        super(name);
        this.genome = genome;
    }

    public Genome getGenome() {
        return genome;
    }
}
