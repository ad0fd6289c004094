// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithms.newhmm.models;

import com.zalvevio.api.clc.algorithms.newhmm.dataobject.SequentialDataObject;

/** Emits one symbol per position with fixed frequencies. */
public class SingleFrequencyModel extends ProbabilityProviderModelDescription {
    private final double[] frequency;
    private final double[] counts;

    public SingleFrequencyModel(double[] frequency) {
        this.frequency = frequency.clone();
        this.counts = new double[frequency.length];
    }

    public double[] getFrequency() {
        return frequency;
    }

    @Override
    public double getProbability(SequentialDataObject data, int pos, double multiplier) {
        int s = data.getSymbol(pos);
        if (s < 0) {
            return multiplier; // unknown (e.g. unlabelled): no information
        }
        if (s >= frequency.length) {
            return multiplier / frequency.length; // symbol outside the alphabet
        }
        return frequency[s] * multiplier;
    }

    @Override
    public void expMaxAdd(SequentialDataObject data, int pos, double count) {
        int s = data.getSymbol(pos);
        if (s >= 0 && s < counts.length) {
            counts[s] += count;
        }
    }

    /** Adds the same pseudo count to every symbol. */
    public void addPseudoCounts(double pseudoCount) {
        for (int i = 0; i < counts.length; i++) {
            counts[i] += pseudoCount;
        }
    }

    @Override
    public void expMaxClear() {
        java.util.Arrays.fill(counts, 0.0);
    }

    @Override
    public void expMaxUpdate() {
        double sum = 0;
        for (double c : counts) {
            sum += c;
        }
        if (sum > 0) {
            for (int i = 0; i < counts.length; i++) {
                frequency[i] = counts[i] / sum;
            }
        }
        expMaxClear();
    }
}
