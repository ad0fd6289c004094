/*
 * Describes one directed edge between states, given by source and target index, with its
 * probability and an expected-count accumulator. Re-estimation clears the count with
 * resetExpectedCount and adds to it with addExpectedCount. HmmState.normalize then replaces the
 * probability with this count divided by the owning state's total.
 */
package com.zalvevio.progene.algorithms;

public class StateTransition
{
    private int sourceIndex;
    private int targetIndex;
    private double expectedCount;
    private double probability;
    public static int sharedCounter;

    /**
     * Both indexes are used directly as columns of HiddenMarkovDecoder's tables, so they must be
     * valid positions in the model's state array.
     */
    public StateTransition(int sourceIndex, int targetIndex, double probability)
    {
        this.targetIndex = targetIndex;
        this.probability = probability;
        this.sourceIndex = sourceIndex;
    }

    public int getSourceIndex()
    {
        return sourceIndex;
    }

    public int getTargetIndex()
    {
        return targetIndex;
    }

    public double getProbability()
    {
        return probability;
    }

    public void setProbability(double p)
    {
        probability = p;
    }

    public void resetExpectedCount()
    {
        expectedCount = 0.0;
    }

    public void addExpectedCount(double count)
    {
        expectedCount += count;
    }

    public double getExpectedCount()
    {
        return expectedCount;
    }
}
