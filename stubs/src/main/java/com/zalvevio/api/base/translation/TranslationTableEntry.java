// Stand-in for the absent workbench host.
package com.zalvevio.api.base.translation;

/** A genetic code: its number (as in the NCBI tables), its name and its codon assignments. */
public final class TranslationTableEntry {
    public final int number;
    public final String name;
    /** Amino acid letters for the 64 codons in TCAG order (TTT, TTC, TTA, TTG, TCT, ...); '*' is stop. */
    public final String aminoAcids;
    /** 'M' where the codon can start translation, '-' elsewhere, in the same order. */
    public final String starts;

    public TranslationTableEntry(int number, String name, String aminoAcids, String starts) {
        this.number = number;
        this.name = name;
        this.aminoAcids = aminoAcids;
        this.starts = starts;
    }

    @Override
    public String toString() {
        return number + ". " + name;
    }
}
