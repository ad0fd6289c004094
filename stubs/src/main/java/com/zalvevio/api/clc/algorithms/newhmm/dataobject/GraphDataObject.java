// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithms.newhmm.dataobject;

import com.zalvevio.api.clc.algorithms.sequencegraphs.SequenceGraph;

/** A sequence graph as HMM input. */
public class GraphDataObject {
    private final SequenceGraph graph;

    public GraphDataObject(SequenceGraph graph) {
        this.graph = graph;
    }

    public SequenceGraph getGraph() {
        return graph;
    }
}
