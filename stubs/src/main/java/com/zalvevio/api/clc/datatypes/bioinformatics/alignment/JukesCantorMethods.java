// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.alignment;

import com.zalvevio.api.base.math.matrix.Matrix;
import com.zalvevio.api.base.math.matrix.SimpleMatrix;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alignment.Alignment;

public final class JukesCantorMethods {
    private JukesCantorMethods() {
    }

    /**
     * Pairwise Jukes-Cantor distances of the alignment's rows: p is the share of differing columns
     * among those where both rows have a residue; d = -b ln(1 - p / b) with b = 3/4 for nucleotides
     * and 19/20 for proteins; infinite where p >= b.
     */
    public static Matrix correctedDistanceMatrix(Alignment alignment) {
        int n = alignment.getSequenceCount();
        SimpleMatrix m = new SimpleMatrix(n, n);
        boolean protein = n > 0 && alignment.getSequence(0).getAlphabet().size() > 4;
        double b = protein ? 19.0 / 20.0 : 3.0 / 4.0;
        for (int i = 0; i < n; i++) {
            for (int j = i + 1; j < n; j++) {
                Sequence si = alignment.getSequence(i);
                Sequence sj = alignment.getSequence(j);
                int compared = 0;
                int differ = 0;
                for (int c = 0; c < alignment.getLength(); c++) {
                    int pi = alignment.getResidueAtColumn(i, c);
                    int pj = alignment.getResidueAtColumn(j, c);
                    if (pi < 0 || pj < 0) {
                        continue;
                    }
                    compared++;
                    if (Character.toUpperCase(si.getAlphabet().getChar(si.getResidueIndexAt(pi)))
                            != Character.toUpperCase(sj.getAlphabet().getChar(sj.getResidueIndexAt(pj)))) {
                        differ++;
                    }
                }
                double p = compared == 0 ? 1.0 : (double) differ / compared;
                double d = p >= b ? Double.POSITIVE_INFINITY : -b * Math.log(1.0 - p / b);
                m.setEntry(i, j, d);
                m.setEntry(j, i, d);
            }
        }
        return m;
    }
}
