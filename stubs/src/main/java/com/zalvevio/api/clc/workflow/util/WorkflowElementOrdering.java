// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.util;

import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

// Orders the workflow's (non input/output) elements so that every element follows its upstream elements.
public class WorkflowElementOrdering<T extends WorkflowElement> {
    @SuppressWarnings("unchecked")
    public List<T> orderElements(Workflow workflow) {
        Map<WorkflowElement, Set<WorkflowElement>> upstream = new LinkedHashMap<>();
        for (WorkflowElement e : workflow.getWorkflowElements()) {
            upstream.put(e, new LinkedHashSet<>());
        }
        for (WorkflowConnection c : workflow.getWorkflowConnections()) {
            if (upstream.containsKey(c.getTarget()) && upstream.containsKey(c.getSource())) {
                upstream.get(c.getTarget()).add(c.getSource());
            }
        }
        List<T> result = new ArrayList<>();
        Set<WorkflowElement> done = new LinkedHashSet<>();
        boolean progress = true;
        while (done.size() < upstream.size() && progress) {
            progress = false;
            for (Map.Entry<WorkflowElement, Set<WorkflowElement>> e : upstream.entrySet()) {
                if (!done.contains(e.getKey()) && done.containsAll(e.getValue())) {
                    done.add(e.getKey());
                    result.add((T) e.getKey());
                    progress = true;
                }
            }
        }
        // Elements on a cycle keep their stored order at the end.
        for (WorkflowElement e : upstream.keySet()) {
            if (done.add(e)) {
                result.add((T) e);
            }
        }
        return result;
    }
}
