// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithms.sequencegraphs;

/** An edge that emits a residue with the given per-symbol probabilities. */
public class SequenceGraphEdgeBlue extends AbstractSequenceGraphEdge {
    private final double[] emissionProbabilities;

    public SequenceGraphEdgeBlue(SequenceGraphNode start, SequenceGraphNode end, double probability, double[] emissionProbabilities) {
        super(start, end, probability);
        this.emissionProbabilities = emissionProbabilities;
    }

    public double[] getEmissionProbabilities() {
        return emissionProbabilities;
    }
}
