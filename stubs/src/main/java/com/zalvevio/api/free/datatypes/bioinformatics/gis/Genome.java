// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.gis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// The chromosomes (names and lengths) that tracks are laid on.
public class Genome {
    private final List<Chromosome> chromosomes;

    public Genome(List<Chromosome> chromosomes) {
        this.chromosomes = new ArrayList<>(chromosomes);
    }

    public List<Chromosome> getChromosomes() {
        return Collections.unmodifiableList(chromosomes);
    }

    // Same chromosome names with the same lengths, in the same order.
    public boolean isCompatible(Genome other) {
        if (other == null || other.chromosomes.size() != chromosomes.size()) {
            return false;
        }
        for (int i = 0; i < chromosomes.size(); i++) {
            Chromosome a = chromosomes.get(i);
            Chromosome b = other.chromosomes.get(i);
            if (!a.getName().equals(b.getName()) || a.getLength() != b.getLength()) {
                return false;
            }
        }
        return true;
    }
}
