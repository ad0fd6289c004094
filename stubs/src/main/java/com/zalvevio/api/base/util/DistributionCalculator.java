// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util;

import com.zalvevio.api.free.datatypes.bioinformatics.sequence.Sequence;
import com.zalvevio.api.free.datatypes.bioinformatics.sequence.alphabet.Alphabet;

/** Counts residues and gives their distribution over the alphabet's unambiguous symbols. */
public class DistributionCalculator {
    private final Alphabet alphabet;
    private final int[] counts;

    public DistributionCalculator(Alphabet alphabet) {
        this.alphabet = alphabet;
        this.counts = new int[alphabet.sizeFull()];
    }

    public void clearCounts() {
        java.util.Arrays.fill(counts, 0);
    }

    /** Adds counts indexed by symbol. */
    public void addCounts(int[] more) {
        for (int i = 0; i < Math.min(more.length, counts.length); i++) {
            counts[i] += more[i];
        }
    }

    /** Counts the residues of the sequence. */
    public void addSymbols(Sequence sequence) {
        byte[] symbols = sequence.getSymbols(0, sequence.getLength());
        for (byte b : symbols) {
            if (b >= 0 && b < counts.length) {
                counts[b]++;
            }
        }
    }

    /** Relative frequencies of the unambiguous symbols (uniform when nothing is counted). */
    public double[] getDistributionMaximumLikelihood() {
        int n = alphabet.size();
        double[] result = new double[n];
        double total = 0;
        for (int i = 0; i < n; i++) {
            total += counts[i];
        }
        for (int i = 0; i < n; i++) {
            result[i] = total > 0 ? counts[i] / total : 1.0 / n;
        }
        return result;
    }

    /**
     * Expected counts under a flat prior: the counted total spread by the posterior mean frequencies,
     * (count + 1) / (total + number of unambiguous symbols), so they sum to the total.
     */
    public double[] getExpectedCountsFlatPrior() {
        int n = alphabet.size();
        double total = 0;
        for (int i = 0; i < n; i++) {
            total += counts[i];
        }
        double[] result = new double[n];
        for (int i = 0; i < n; i++) {
            result[i] = total * (counts[i] + 1.0) / (total + n);
        }
        return result;
    }
}
