/*
 * Builds a map from each element to its direct predecessors, then searches depth-first upstream
 * from every Collect element for the Iterate that opens its loop. The depth argument counts inner
 * loops entered from their Collect end: a Collect raises it, and an Iterate lowers it or, at zero,
 * is the answer. Each Collect gets a CollectDefinition, with a null upstream Iterate when the
 * search finds none.
 */
package com.zalvevio.progene.base.workflow.control.distribute;

import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Pairs each Collect and Distribute element with the Iterate element that opens its loop. The
 * Iterate is found by walking upstream: a Collect met on the way closes an inner loop, whose own
 * Iterate is then passed over.
 */
public final class CollectDefinitions {

    private CollectDefinitions() {
    }

    public static List<CollectDefinition> getDistributeDefinitions(Workflow workflow) {
        return getCollectDefinitions(workflow.getWorkflowElements(), workflow.getWorkflowConnections());
    }

    public static List<CollectDefinition> getCollectDefinitions(Collection<? extends WorkflowElement> elements, Collection<? extends WorkflowConnection> connections) {
        // Connections missing either end are left out; an element with no entry has no
        // predecessors.
        Map<WorkflowElement, List<WorkflowElement>> predecessors = new HashMap<>();
        for (WorkflowConnection each : connections) {
            if (each.getSource() != null && each.getTarget() != null) {
                predecessors.computeIfAbsent(each.getTarget(), k -> new ArrayList<>()).add(each.getSource());
            }
        }
        List<CollectDefinition> result = new ArrayList<>();
        for (WorkflowElement each : elements) {
            // Results follow the order of the element collection, one per Collect element.
            if (WorkflowBaseTool.isCollectAction(each.getClassKey())) {
                WorkflowElement iterate = findOpeningIterate(each, predecessors);
                result.add(new CollectDefinition(each, iterate == null ? null : new UpstreamBeginIterate(iterate)));
            }
        }
        return result;
    }

    private static WorkflowElement findOpeningIterate(WorkflowElement collect, Map<WorkflowElement, List<WorkflowElement>> predecessors) {
        return search(collect, 0, predecessors, new HashSet<>());
    }

    /** Depth-first upstream; depth counts the inner loops that are open at this point. */
    private static WorkflowElement search(WorkflowElement element, int depth, Map<WorkflowElement, List<WorkflowElement>> predecessors, Set<String> seen) {
        // Example: upstream from outer Collect C0 the path C1, I1, I0 gives depths 0, 1, 0 and
        // returns I0. C1 raises the depth to 1, I1 closes that inner loop and lowers it back to 0
        // without matching, and I0 is found at depth 0.
        for (WorkflowElement up : predecessors.getOrDefault(element, List.of())) {
            // Visits are keyed by element id and depth together, so an element may be searched
            // again at another depth but never twice at the same one; this ends cycles. The set is
            // shared across branches, and the first match in predecessor order wins.
            if (!seen.add(up.getUniqueId() + "#" + depth)) {
                continue;
            }
            String classKey = up.getClassKey();
            if (WorkflowBaseTool.isIterateAction(classKey)) {
                if (depth == 0) {
                    return up;
                }
                WorkflowElement found = search(up, depth - 1, predecessors, seen);
                if (found != null) {
                    return found;
                }
            } else {
                int next = WorkflowBaseTool.isCollectAction(classKey) ? depth + 1 : depth;
                WorkflowElement found = search(up, next, predecessors, seen);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
