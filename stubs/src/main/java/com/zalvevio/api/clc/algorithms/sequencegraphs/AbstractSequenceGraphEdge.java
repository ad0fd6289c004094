// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithms.sequencegraphs;

public abstract class AbstractSequenceGraphEdge {
    private final SequenceGraphNode start;
    private final SequenceGraphNode end;
    private final double probability;

    protected AbstractSequenceGraphEdge(SequenceGraphNode start, SequenceGraphNode end, double probability) {
        this.start = start;
        this.end = end;
        this.probability = probability;
    }

    public SequenceGraphNode getStart() {
        return start;
    }

    public SequenceGraphNode getEnd() {
        return end;
    }

    public double getProbability() {
        return probability;
    }
}
