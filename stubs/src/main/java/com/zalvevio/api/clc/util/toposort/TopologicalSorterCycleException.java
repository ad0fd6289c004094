// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.util.toposort;

/** The graph to sort has a cycle. */
public class TopologicalSorterCycleException extends Exception {
    public TopologicalSorterCycleException(String message) {
        super(message);
    }
}
