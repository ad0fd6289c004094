// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithms.sequencegraphs;

import java.util.ArrayList;
import java.util.List;

public class SequenceGraphNode {
    private final List<AbstractSequenceGraphEdge> outgoing = new ArrayList<>();
    private final List<AbstractSequenceGraphEdge> incoming = new ArrayList<>();

    public void addOutgoingEdge(AbstractSequenceGraphEdge edge) {
        outgoing.add(edge);
    }

    public void addIncomingEdge(AbstractSequenceGraphEdge edge) {
        incoming.add(edge);
    }

    public List<AbstractSequenceGraphEdge> getOutgoingEdges() {
        return outgoing;
    }

    public List<AbstractSequenceGraphEdge> getIncomingEdges() {
        return incoming;
    }
}
