/*
 * Finds cycles in a workflow with Tarjan's algorithm. Both public checks call build, which resets
 * all fields, collects source-to-target edges and runs strongConnect from every element with an
 * outgoing edge, filling components. Because the fields are shared, one instance serves only one
 * check at a time. Elements with no connection are never visited and so lie in no component.
 */
package com.zalvevio.progene.base.workflow.util;

import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Tarjan's strongly connected components on the element graph of a workflow (an edge per
 * connection, source to target). The workflow has a cycle through an element when the element's
 * component has more than one member or the element is connected to itself.
 */
public class TarjanAlgorithm {

    /**
     * index is the visit order; lowLink is the smallest index reachable from an element through
     * elements still on the stack.
     */
    private final Map<WorkflowElement, Integer> index = new HashMap<>();
    private final Map<WorkflowElement, Integer> lowLink = new HashMap<>();
    /**
     * Holds visited elements whose component is not closed yet; onStack mirrors it for fast
     * membership tests.
     */
    private final Deque<WorkflowElement> stack = new ArrayDeque<>();
    private final Set<WorkflowElement> onStack = new LinkedHashSet<>();
    private final List<Set<WorkflowElement>> components = new ArrayList<>();
    /**
     * Only elements with an outgoing edge are keys, hence the getOrDefault lookups.
     */
    private Map<WorkflowElement, List<WorkflowElement>> successors;
    private int counter;

    /** True when no cycle runs through the given element. */
    public boolean hasNoCycles(Workflow workflow, WorkflowElement element) {
        build(workflow);
        // A self connection leaves its element alone in its component, so it has to be checked
        // apart from the component size.
        if (successors.getOrDefault(element, List.of()).contains(element)) {
            return false;
        }
        for (Set<WorkflowElement> component : components) {
            if (component.contains(element)) {
                return component.size() < 2;
            }
        }
        // The element has no connection, so no cycle can pass through it.
        return true;
    }

    /** True when the workflow has no cycle at all. */
    public boolean hasNoCycles(Workflow workflow) {
        build(workflow);
        for (Map.Entry<WorkflowElement, List<WorkflowElement>> each : successors.entrySet()) {
            // Any self connection is a cycle, even though its component has one member.
            if (each.getValue().contains(each.getKey())) {
                return false;
            }
        }
        for (Set<WorkflowElement> component : components) {
            if (component.size() > 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * Resetting every field first keeps a second call on the same instance from mixing in the
     * previous workflow.
     */
    private void build(Workflow workflow) {
        index.clear();
        lowLink.clear();
        stack.clear();
        onStack.clear();
        components.clear();
        counter = 0;
        successors = new HashMap<>();
        for (WorkflowConnection each : workflow.getWorkflowConnections()) {
            if (each.getSource() != null && each.getTarget() != null) {
                successors.computeIfAbsent(each.getSource(), k -> new ArrayList<>()).add(each.getTarget());
            }
        }
        // Starting from sources is enough: every element that is only a target is reached through
        // recursion.
        for (WorkflowElement each : new ArrayList<>(successors.keySet())) {
            if (!index.containsKey(each)) {
                strongConnect(each);
            }
        }
    }

    /**
     * Example: edges A to B and B to A. A gets index 0 and B index 1; B sees A on the stack, so
     * lowLink(B) becomes 0. Back in A, lowLink(A) stays 0, equal to its index, so B and A are
     * popped as one component of size 2.
     */
    private void strongConnect(WorkflowElement v) {
        index.put(v, counter);
        lowLink.put(v, counter);
        counter++;
        stack.push(v);
        onStack.add(v);
        for (WorkflowElement w : successors.getOrDefault(v, List.of())) {
            if (!index.containsKey(w)) {
                strongConnect(w);
                // After a child is finished, whatever it reaches, v reaches too.
                lowLink.put(v, Math.min(lowLink.get(v), lowLink.get(w)));
            } else if (onStack.contains(w)) {
                // Only an element still on the stack is in v's open component; edges into
                // components already closed are ignored.
                lowLink.put(v, Math.min(lowLink.get(v), index.get(w)));
            }
        }
        // v is the root of its component, so everything above it on the stack, and v itself, forms
        // the component.
        if (lowLink.get(v).equals(index.get(v))) {
            Set<WorkflowElement> component = new LinkedHashSet<>();
            WorkflowElement w;
            do {
                w = stack.pop();
                onStack.remove(w);
                component.add(w);
            } while (w != v);
            components.add(component);
        }
    }
}
