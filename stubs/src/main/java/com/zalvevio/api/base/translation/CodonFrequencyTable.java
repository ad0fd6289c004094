// Stand-in for the absent workbench host.
package com.zalvevio.api.base.translation;

import java.util.HashMap;
import java.util.Map;

/** How often each codon is used (by an organism), with the genetic code it belongs to. */
public class CodonFrequencyTable {
    private String name = "Standard genetic code, uniform codon usage";
    private int genCode = 1;
    private final Map<String, Double> frequencies = new HashMap<>();

    public CodonFrequencyTable() {
    }

    public CodonFrequencyTable(String name, int genCode) {
        this.name = name;
        this.genCode = genCode;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getGenCode() {
        return genCode;
    }

    public void setGenCode(int genCode) {
        this.genCode = genCode;
    }

    /** Sets the use of a codon (any scale; DNA or RNA letters). */
    public void setFrequency(String codon, double frequency) {
        frequencies.put(codon.toUpperCase().replace('U', 'T'), frequency);
    }

    /** The use of the codon; 1 for every codon when no frequencies are set. */
    public double getFrequency(String codon) {
        if (frequencies.isEmpty()) {
            return 1.0;
        }
        Double f = frequencies.get(codon.toUpperCase().replace('U', 'T'));
        return f == null ? 0.0 : f;
    }

    @Override
    public String toString() {
        return name;
    }
}
