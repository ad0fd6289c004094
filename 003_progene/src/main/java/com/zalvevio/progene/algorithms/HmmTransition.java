/*
 * Records a directed edge between two state indices, with its probability and a count added to
 * during re-estimation. HmmState.normalize divides each count by the source state's total to set
 * the probability.
 */
package com.zalvevio.progene.algorithms;

public class HmmTransition {
    private int sourceState;
    private int targetState;
    private double probability;
    private double count;

    public HmmTransition(int source, int target, double prob) {
        targetState = target;
        probability = prob;
        sourceState = source;
    }

    public int getSourceState() {
        return sourceState;
    }

    public int getTargetState() {
        return targetState;
    }

    public double getProbability() {
        return probability;
    }

    public void setProbability(double p) {
        probability = p;
    }

    public void resetCount() {
        count = 0.0;
    }

    public void addCount(double c) {
        count = count + c;
    }

    public double getCount() {
        return count;
    }

    /**
     * A single static flag shared by every transition, not per instance.
     */
    public static boolean stopRequested = false;
}
