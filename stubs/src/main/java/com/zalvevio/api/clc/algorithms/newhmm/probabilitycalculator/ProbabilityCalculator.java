// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithms.newhmm.probabilitycalculator;

import java.util.List;

/** Computes probabilities of an HMM for one data object. Every emission is scaled by the multiplier. */
public abstract class ProbabilityCalculator {
    private double multiplier = 1.0;

    public abstract void setDataObject(Object dataObject);

    public double getMultiplier() {
        return multiplier;
    }

    public void setMultiplier(double multiplier) {
        this.multiplier = multiplier;
        invalidate();
    }

    protected void invalidate() {
    }

    /** Forward probability of the whole data. */
    public abstract double getProbability();

    /** Probability that the model generates exactly positions from..to-1. */
    public abstract double getProbability(int from, int to);

    /** Backward probability of the whole data. */
    public abstract double getProbabilityBackward();

    /** Probability of the most probable path (Viterbi). */
    public abstract double getBestPathProbability();

    /** Adds the steps of the most probable path over positions 0..length-1 to path. */
    public abstract void getBestPath(List<PathInformation> path, int length);

    public abstract void expMaxClear();

    /** Adds the expected counts of the current data, weighted, to the model. */
    public abstract void expMaxAdd(double weight, double probability);

    /** Re-estimates the unlocked parts of the model from the counts added since the last update. */
    public abstract void expMaxUpdate();
}
