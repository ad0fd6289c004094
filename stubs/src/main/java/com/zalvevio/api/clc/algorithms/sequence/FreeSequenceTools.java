// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithms.sequence;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;

public abstract class FreeSequenceTools {
    // pKa values ("standard" set): N-terminus, C-terminus, then side chains.
    private static final double PKA_NTERM = 9.69;
    private static final double PKA_CTERM = 2.34;
    private static final String POSITIVE = "KRH";
    private static final double[] PKA_POSITIVE = {10.5, 12.4, 6.0};
    private static final String NEGATIVE = "DECY";
    private static final double[] PKA_NEGATIVE = {3.86, 4.25, 8.33, 10.0};

    // Net charge of a protein at the pH (Henderson-Hasselbalch over the residue counts).
    public static double getCharge(Sequence seq, double pH, String pkaSet) {
        if (seq.getLength() == 0) {
            return 0;
        }
        String s = seq.getString().toUpperCase();
        double charge = positive(pH, PKA_NTERM) - negative(pH, PKA_CTERM);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            int p = POSITIVE.indexOf(c);
            if (p >= 0) {
                charge += positive(pH, PKA_POSITIVE[p]);
            }
            int n = NEGATIVE.indexOf(c);
            if (n >= 0) {
                charge -= negative(pH, PKA_NEGATIVE[n]);
            }
        }
        return charge;
    }

    private static double positive(double pH, double pKa) {
        return 1.0 / (1.0 + Math.pow(10, pH - pKa));
    }

    private static double negative(double pH, double pKa) {
        return 1.0 / (1.0 + Math.pow(10, pKa - pH));
    }
}
