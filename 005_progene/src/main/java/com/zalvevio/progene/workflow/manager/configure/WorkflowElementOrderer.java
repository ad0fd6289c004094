/*
 * Orders workflow elements so that they follow the direction of their connections, using a
 * topological sort. The successor function derives each element's outgoing edges from the
 * connection list on demand, with no map built in advance. If the sorter reports a cycle, the
 * caller gets the input collection back in its original order rather than an error.
 */
package com.zalvevio.progene.workflow.manager.configure;

import com.zalvevio.api.base.logging.ClcLogger;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.util.toposort.SuccessorFunction;
import com.zalvevio.api.clc.util.toposort.TopologicalSorter;
import com.zalvevio.api.clc.util.toposort.TopologicalSorterCycleException;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;

public class WorkflowElementOrderer {

    private static final Logger LOGGER = ClcLogger.getLogger(ClcLogger.Workflow, WorkflowElementOrderer.class);

    /**
     * The result is always non-null: either the sorted list or, if a cycle is found, the same
     * collection that was passed in.
     */
    public static Collection<? extends WorkflowElement> getOrderedWorkflowElements(Collection<? extends WorkflowElement> unorderedElements, Collection<? extends WorkflowConnection> connections) {
        try {
            final List<WorkflowElement> orderedElements =
                    TopologicalSorter.sortBySuccessors(unorderedElements,
                            new WorkflowElementSuccessorFunction(connections));
            return orderedElements;
        } catch (TopologicalSorterCycleException e) {
            // The warning is logged and not rethrown, so callers cannot tell from the return value
            // alone whether ordering succeeded.
            LOGGER.warn("Got cycles among elements: " + e.getMessage(), e);
            return unorderedElements;
        }
    }

    /**
     * Edges come from the connection list, matching an element against each connection's source by
     * equals.
     */
    private static class WorkflowElementSuccessorFunction implements SuccessorFunction<WorkflowElement> {
        private final Collection<? extends WorkflowConnection> connections;

        public WorkflowElementSuccessorFunction(Collection<? extends WorkflowConnection> connections) {
            this.connections = connections;
        }

        @Override
        public Collection<? extends WorkflowElement> getSuccessors(WorkflowElement source) {
            // A set is used, so two connections between the same source and target yield the
            // target only once.
            final Set<WorkflowElement> result = new HashSet<>();
            // Every call scans all connections, so the total cost is roughly elements times
            // connections.
            for (WorkflowConnection connection: connections) {
                if (source.equals(connection.getSource())) {
                    result.add(connection.getTarget());
                }
            }
            return result;
        }
    }


}
