// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet;

public final class AlphabetTools {
    public static final String DNATYPE = "DNA";
    public static final String PROTEINTYPE = "Protein";

    private static final Alphabet DNA = new Alphabet(DNATYPE, "ACGTRYSWKMBDHVN-", 4,
            new String[] {"AG", "CT", "CG", "AT", "GT", "AC", "CGT", "AGT", "ACT", "ACG", "ACGT", ""}, 'N');
    private static final Alphabet PROTEIN = new Alphabet(PROTEINTYPE, "ACDEFGHIKLMNPQRSTVWYBZX*-", 20,
            new String[] {"DN", "EQ", "ACDEFGHIKLMNPQRSTVWY", "", ""}, 'X');

    private AlphabetTools() {
    }

    public static Alphabet getDnaAlphabet() {
        return DNA;
    }

    public static Alphabet getProteinAlphabet() {
        return PROTEIN;
    }

    public static Alphabet getAlphabet(String type) {
        return PROTEINTYPE.equals(type) ? PROTEIN : DNA;
    }

    // Distribution over the plain residues that a symbol stands for: one-hot for a plain residue,
    // uniform over its residues for an ambiguity code, all zero for a gap.
    public static double[] getDistribution(Alphabet alphabet, byte symbol) {
        boolean[] m = alphabet.getMeaning(symbol);
        int n = 0;
        for (boolean b : m) {
            if (b) {
                n++;
            }
        }
        double[] d = new double[alphabet.size()];
        for (int i = 0; i < d.length; i++) {
            d[i] = m[i] ? 1.0 / n : 0.0;
        }
        return d;
    }
}
