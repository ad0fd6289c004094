/*
 * Builds the tree of iteration units of a workflow from its elements and connections. Each Iterate
 * first gets its definitions, one per channel when it is tandem. Then each Iterate's definitions
 * are hung under those of its enclosing Iterate, which is found by a backward walk that counts the
 * Collects passed. Inputs come from a separate backward walk, and each walk scans all connections
 * for every element it visits.
 */
package com.zalvevio.progene.base.workflow.control.iterateunit;

import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Works out the iteration units of a workflow: the top-level Iterates, with the Iterates nested
 * in their loops. An Iterate is nested in another when the other is upstream of it with no
 * Collect and Distribute closing its loop on the way.
 */
public final class IterateUnitsDefinitions {

    private IterateUnitsDefinitions() {
    }

    public static List<IterateUnitsDefinition> getRelevantIterateUnits(Workflow workflow) {
        Collection<? extends WorkflowConnection> connections = workflow.getWorkflowConnections();
        Map<WorkflowElement, List<IterateUnitsDefinition>> byIterate = new LinkedHashMap<>();
        for (WorkflowElement each : workflow.getWorkflowElements()) {
            if (WorkflowBaseTool.isIterateAction(each.getClassKey())) {
                byIterate.put(each, definitionsFor(each, connections));
            }
        }
        List<IterateUnitsDefinition> topLevel = new ArrayList<>();
        for (Map.Entry<WorkflowElement, List<IterateUnitsDefinition>> each : byIterate.entrySet()) {
            WorkflowElement enclosing = enclosingIterate(each.getKey(), connections);
            // The definitions go to the top level when no Iterate encloses this one, or when the
            // Iterate found is not among the workflow's elements.
            if (enclosing == null || !byIterate.containsKey(enclosing)) {
                topLevel.addAll(each.getValue());
            } else {
                // A child goes under every channel of the enclosing Iterate, so both channels of a
                // tandem parent list the same nested definitions.
                for (IterateUnitsDefinition parent : byIterate.get(enclosing)) {
                    for (IterateUnitsDefinition child : each.getValue()) {
                        parent.addNested(child);
                    }
                }
            }
        }
        return topLevel;
    }

    /** One definition per input channel of a tandem Iterate, otherwise one. */
    private static List<IterateUnitsDefinition> definitionsFor(WorkflowElement iterate, Collection<? extends WorkflowConnection> connections) {
        List<WorkflowConnection> incoming = new ArrayList<>();
        for (WorkflowConnection each : connections) {
            if (iterate.equals(each.getTarget()) && each.getSource() != null) {
                incoming.add(each);
            }
        }
        // Channel indices follow priority: incoming priorities 2, 0, 1 give channels 0, 1, 2 to
        // the connections with priorities 0, 1, 2, captioned (1) to (3).
        incoming.sort(Comparator.comparingInt(WorkflowConnection::getPriority));
        List<IterateUnitsDefinition> result = new ArrayList<>();
        // One incoming connection or none means the Iterate is not tandem: the channel index is
        // null and the inputs are those upstream of the Iterate itself, empty when nothing feeds
        // it.
        if (incoming.size() <= 1) {
            result.add(new IterateUnitsDefinition(iterate, null, inputsUpstreamOf(iterate, connections)));
            return result;
        }
        for (int i = 0; i < incoming.size(); i++) {
            WorkflowElement source = incoming.get(i).getSource();
            // A channel fed straight from a workflow input has just that input.
            List<WorkflowElement> inputs = source.isInput() ? List.of(source) : inputsUpstreamOf(source, connections);
            result.add(new IterateUnitsDefinition(iterate, i, inputs));
        }
        return result;
    }

    /** The workflow inputs upstream of the element. */
    private static List<WorkflowElement> inputsUpstreamOf(WorkflowElement element, Collection<? extends WorkflowConnection> connections) {
        Set<WorkflowElement> inputs = new LinkedHashSet<>();
        Set<WorkflowElement> seen = new HashSet<>();
        List<WorkflowElement> todo = new ArrayList<>();
        todo.add(element);
        while (!todo.isEmpty()) {
            WorkflowElement current = todo.remove(0);
            for (WorkflowConnection each : connections) {
                WorkflowElement up = each.getSource();
                // Each upstream element is handled once, so shared ancestors and cycles end the
                // walk; inputs are recorded and the walk does not go past them.
                if (up != null && current.equals(each.getTarget()) && seen.add(up)) {
                    if (up.isInput()) {
                        inputs.add(up);
                    } else {
                        todo.add(up);
                    }
                }
            }
        }
        return new ArrayList<>(inputs);
    }

    /** The nearest Iterate whose loop the element is in, or null. */
    private static WorkflowElement enclosingIterate(WorkflowElement element, Collection<? extends WorkflowConnection> connections) {
        return search(element, 0, connections, new HashSet<>());
    }

    /**
     * closed counts the Collects passed on the way up that no Iterate has matched yet. A Collect
     * raises it; an Iterate met above zero lowers it, and the walk goes on above that Iterate. The
     * first Iterate met at zero, in depth-first connection order, is returned. Example: for
     * Iterate A, Collect, Iterate B, the walk from B reaches A with closed 1 and goes on above A,
     * so B is top level unless another Iterate lies further up.
     */
    private static WorkflowElement search(WorkflowElement element, int closed, Collection<? extends WorkflowConnection> connections, Set<String> seen) {
        for (WorkflowConnection each : connections) {
            WorkflowElement up = each.getSource();
            // Keying seen on the unique id and the count lets an element be walked again when it
            // is reached at a different count.
            if (up == null || !element.equals(each.getTarget()) || !seen.add(up.getUniqueId() + "#" + closed)) {
                continue;
            }
            String classKey = up.getClassKey();
            WorkflowElement found;
            if (WorkflowBaseTool.isIterateAction(classKey)) {
                if (closed == 0) {
                    return up;
                }
                found = search(up, closed - 1, connections, seen);
            } else {
                found = search(up, WorkflowBaseTool.isCollectAction(classKey) ? closed + 1 : closed, connections, seen);
            }
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
