// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithms.sequencegraphs;

/** An edge that emits nothing. */
public class SequenceGraphEdgeRed extends AbstractSequenceGraphEdge {
    public SequenceGraphEdgeRed(SequenceGraphNode start, SequenceGraphNode end, double probability) {
        super(start, end, probability);
    }
}
