// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithms.newhmm.probabilitycalculator;

import com.zalvevio.api.clc.algorithms.newhmm.hmm.NewHmm;
import java.util.List;

/** Calculator for sequence-graph input; the stand-in does not score graphs. */
public class HmmCalculator extends ProbabilityCalculator {
    private final NewHmm hmm;
    private Object dataObject;

    public HmmCalculator(NewHmm hmm) {
        this.hmm = hmm;
    }

    public NewHmm getHmm() {
        return hmm;
    }

    @Override
    public void setDataObject(Object dataObject) {
        this.dataObject = dataObject;
    }

    private UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("Sequence-graph input is not supported by the stand-in host");
    }

    @Override
    public double getProbability() {
        throw unsupported();
    }

    @Override
    public double getProbability(int from, int to) {
        throw unsupported();
    }

    @Override
    public double getProbabilityBackward() {
        throw unsupported();
    }

    @Override
    public double getBestPathProbability() {
        throw unsupported();
    }

    @Override
    public void getBestPath(List<PathInformation> path, int length) {
        throw unsupported();
    }

    @Override
    public void expMaxClear() {
        throw unsupported();
    }

    @Override
    public void expMaxAdd(double weight, double probability) {
        throw unsupported();
    }

    @Override
    public void expMaxUpdate() {
        throw unsupported();
    }
}
