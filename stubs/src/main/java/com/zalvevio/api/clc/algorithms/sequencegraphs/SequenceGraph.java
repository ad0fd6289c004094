// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithms.sequencegraphs;

public class SequenceGraph {
    private final SequenceGraphNode start;
    private final SequenceGraphNode end;
    private final int alphabetSize;

    public SequenceGraph(SequenceGraphNode start, SequenceGraphNode end, int alphabetSize) {
        this.start = start;
        this.end = end;
        this.alphabetSize = alphabetSize;
    }

    public SequenceGraphNode getStart() {
        return start;
    }

    public SequenceGraphNode getEnd() {
        return end;
    }

    public int getAlphabetSize() {
        return alphabetSize;
    }
}
