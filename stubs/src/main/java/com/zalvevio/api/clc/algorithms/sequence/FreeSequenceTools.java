// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithms.sequence;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;

public final class FreeSequenceTools {
    private FreeSequenceTools() {
    }

    // pKa values (Lehninger): N-terminus, C-terminus, then side chains.
    private static final double PK_NTERM = 9.69;
    private static final double PK_CTERM = 2.34;

    private static double sideChainPk(char aa) {
        switch (Character.toUpperCase(aa)) {
        case 'K':
            return 10.5;
        case 'R':
            return 12.4;
        case 'H':
            return 6.0;
        case 'D':
            return 3.86;
        case 'E':
            return 4.25;
        case 'C':
            return 8.33;
        case 'Y':
            return 10.07;
        default:
            return Double.NaN;
        }
    }

    private static boolean positive(char aa) {
        char c = Character.toUpperCase(aa);
        return c == 'K' || c == 'R' || c == 'H';
    }

    /** The net charge of a protein at a pH (Henderson-Hasselbalch over the ionisable groups); type names the pKa set ("standard"). */
    public static double getCharge(Sequence protein, double pH, String type) {
        Alphabet alphabet = protein.getAlphabet();
        int n = protein.getLength();
        if (n == 0) {
            return 0.0;
        }
        double charge = 1.0 / (1.0 + Math.pow(10, pH - PK_NTERM)) - 1.0 / (1.0 + Math.pow(10, PK_CTERM - pH));
        for (int i = 0; i < n; i++) {
            char aa = alphabet.getChar(protein.getResidueIndexAt(i));
            double pk = sideChainPk(aa);
            if (Double.isNaN(pk)) {
                continue;
            }
            charge += positive(aa) ? 1.0 / (1.0 + Math.pow(10, pH - pk)) : -1.0 / (1.0 + Math.pow(10, pk - pH));
        }
        return charge;
    }
}
