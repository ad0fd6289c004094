// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithms.newhmm.hmm;

/** A transition between two states of one HMM (by state index). A locked transition is kept by EM. */
public class HmmTransition {
    private final int source;
    private final int destination;
    private double probability;
    private boolean expMaxLocked;
    private double expectedCount;

    public HmmTransition(int source, int destination, double probability) {
        this.source = source;
        this.destination = destination;
        this.probability = probability;
    }

    public int getSource() {
        return source;
    }

    public int getDestination() {
        return destination;
    }

    public double getProbability() {
        return probability;
    }

    public void setProbability(double probability) {
        this.probability = probability;
    }

    public boolean isExpMaxLocked() {
        return expMaxLocked;
    }

    public void setExpMaxLocked(boolean expMaxLocked) {
        this.expMaxLocked = expMaxLocked;
    }

    public double getExpectedCount() {
        return expectedCount;
    }

    public void addExpectedCount(double count) {
        expectedCount += count;
    }

    public void clearExpectedCount() {
        expectedCount = 0;
    }
}
