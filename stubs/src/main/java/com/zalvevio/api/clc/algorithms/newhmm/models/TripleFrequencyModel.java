// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithms.newhmm.models;

import com.zalvevio.api.clc.algorithms.newhmm.dataobject.SequentialDataObject;

/** Emits a symbol with a probability that depends on the two symbols before it: table[prev2][prev1][symbol]. */
public class TripleFrequencyModel extends ProbabilityProviderModelDescription {
    private final double[][][] table;
    private final double[][][] counts;

    public TripleFrequencyModel(double[][][] table) {
        this.table = table;
        this.counts = new double[table.length][][];
        for (int i = 0; i < table.length; i++) {
            counts[i] = new double[table[i].length][];
            for (int j = 0; j < table[i].length; j++) {
                counts[i][j] = new double[table[i][j].length];
            }
        }
    }

    public double[][][] getTable() {
        return table;
    }

    private boolean known(int s, int n) {
        return s >= 0 && s < n;
    }

    @Override
    public double getProbability(SequentialDataObject data, int pos, double multiplier) {
        int s = data.getSymbol(pos);
        int p1 = pos > 0 ? data.getSymbol(pos - 1) : -1;
        int p2 = pos > 1 ? data.getSymbol(pos - 2) : -1;
        if (!known(p2, table.length) || !known(p1, table[p2].length) || !known(s, table[p2][p1].length)) {
            return multiplier;
        }
        return table[p2][p1][s] * multiplier;
    }

    @Override
    public void expMaxAdd(SequentialDataObject data, int pos, double count) {
        int s = data.getSymbol(pos);
        int p1 = pos > 0 ? data.getSymbol(pos - 1) : -1;
        int p2 = pos > 1 ? data.getSymbol(pos - 2) : -1;
        if (known(p2, counts.length) && known(p1, counts[p2].length) && known(s, counts[p2][p1].length)) {
            counts[p2][p1][s] += count;
        }
    }

    @Override
    public void expMaxClear() {
        for (double[][] a : counts) {
            for (double[] b : a) {
                java.util.Arrays.fill(b, 0.0);
            }
        }
    }

    @Override
    public void expMaxUpdate() {
        for (int i = 0; i < counts.length; i++) {
            for (int j = 0; j < counts[i].length; j++) {
                double sum = 0;
                for (double c : counts[i][j]) {
                    sum += c;
                }
                if (sum > 0) {
                    for (int k = 0; k < counts[i][j].length; k++) {
                        table[i][j][k] = counts[i][j][k] / sum;
                    }
                }
            }
        }
        expMaxClear();
    }
}
