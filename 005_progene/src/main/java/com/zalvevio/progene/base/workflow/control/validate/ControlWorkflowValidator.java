/*
 * Walks a workflow three times, once over the Collect definitions, once over the connections and
 * once over the elements. It adds a failed validation to the input's result for each problem
 * found, without stopping at the first. An element can therefore collect several messages, and an
 * Iterate fed by two disallowed connections is reported twice. Only the restricted tools pay for
 * the upstream walk of isInsideIterate.
 */
package com.zalvevio.progene.base.workflow.control.validate;

import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowHandler;
import com.zalvevio.api.clc.base.workflow.validate.WorkflowValidationInput;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflow.validation.WorkflowValidationObject.WorkflowElementValidation;
import com.zalvevio.progene.base.workflow.control.distribute.CollectDefinition;
import com.zalvevio.progene.base.workflow.control.distribute.CollectDefinitions;
import com.zalvevio.progene.base.workflow.control.util.WorkflowElementQueries;

import java.util.AbstractMap;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Checks the control flow of a whole workflow: every Collect and Distribute closes an Iterate
 * loop and does not feed a workflow output; an Iterate is fed only by what may be iterated over;
 * tools that must run before a loop are not inside one.
 */
public final class ControlWorkflowValidator {

    static final String NO_UPSTREAM_ITERATE = "Collect and Distribute must be preceded by an upstream Iterate";
    static final String COLLECT_TO_OUTPUT = "Collect and Distribute cannot be connected directly to an output. Connect the output to the element upstream of Collect and Distribute instead.";
    static final String NOT_ITERATABLE = "Cannot iterate over the tool's output";
    static final String NOT_IN_ITERATE = "The tool cannot be iterated over";

    private ControlWorkflowValidator() {
    }

    public static void validate(WorkflowValidationInput input) {
        Workflow workflow = input.getWorkflow();
        for (CollectDefinition each : CollectDefinitions.getDistributeDefinitions(workflow)) {
            // A Collect with no Iterate upstream to begin its loop is reported on the Collect
            // itself.
            if (each.getUpstreamBeginIterate() == null) {
                fail(input, each.getCollectElement(), NO_UPSTREAM_ITERATE);
            }
        }
        for (WorkflowConnection each : workflow.getWorkflowConnections()) {
            WorkflowElement source = each.getSource();
            WorkflowElement target = each.getTarget();
            // Connections missing an end are skipped.
            if (source == null || target == null) {
                continue;
            }
            // Only a direct connection is reported; a Collect whose output reaches an output
            // through other elements passes this check.
            if (WorkflowBaseTool.isCollectAction(source.getClassKey()) && target.isOutput()) {
                fail(input, source, COLLECT_TO_OUTPUT);
            }
            if (WorkflowBaseTool.isIterateAction(target.getClassKey())) {
                WorkflowHandler out = each.getOutputReference();
                // Without an output handler on the connection, the check goes by the source's
                // class key alone; with one, an iteratable tool passes only when that output
                // channel is included. Workflow inputs and Iterates pass either way. A failure is
                // reported on the Iterate, not on its source.
                boolean allowed = out == null
                        ? WorkflowElementQueries.isAllowedUpstreamOfIterate(source.getClassKey())
                        : WorkflowElementQueries.isAllowedUpstreamOfIterate(source.getClassKey(), out.getClassKey());
                if (!allowed) {
                    fail(input, target, NOT_ITERATABLE);
                }
            }
        }
        for (WorkflowElement each : workflow.getWorkflowElements()) {
            if (WorkflowElementQueries.isAlgoNotAllowedInIterate(each.getClassKey()) && isInsideIterate(workflow, each)) {
                fail(input, each, NOT_IN_ITERATE);
            }
        }
    }

    /** True when an Iterate is upstream of the element without a Collect closing it on the way. */
    private static boolean isInsideIterate(Workflow workflow, WorkflowElement element) {
        // Breadth-first walk upstream in which the depth counts the Collects passed that no
        // Iterate has matched yet. An Iterate met at depth 0 starts a loop the element is in; at a
        // higher depth it begins a loop that a Collect closed, so the depth drops by one. Example:
        // for Iterate A, Iterate B, Collect, then the element, the Collect raises the depth to 1,
        // B brings it back to 0, and A is met at 0, so the element is still in A's loop.
        Deque<WorkflowElement> todo = new ArrayDeque<>();
        Deque<Integer> depths = new ArrayDeque<>();
        Set<Map.Entry<WorkflowElement, Integer>> seen = new HashSet<>();
        todo.add(element);
        depths.add(0);
        while (!todo.isEmpty()) {
            WorkflowElement current = todo.poll();
            int depth = depths.poll();
            for (WorkflowConnection each : workflow.getWorkflowConnections()) {
                WorkflowElement up = each.getSource();
                if (up == null || !current.equals(each.getTarget())) {
                    continue;
                }
                int upDepth = depth;
                if (WorkflowBaseTool.isIterateAction(up.getClassKey())) {
                    if (depth == 0) {
                        return true;
                    }
                    upDepth = depth - 1;
                } else if (WorkflowBaseTool.isCollectAction(up.getClassKey())) {
                    upDepth = depth + 1;
                }
                // Pairs of element and depth are marked, so an element is walked again only when
                // it is reached at a different depth.
                if (seen.add(new AbstractMap.SimpleEntry<>(up, upDepth))) {
                    todo.add(up);
                    depths.add(upDepth);
                }
            }
        }
        return false;
    }

    private static void fail(WorkflowValidationInput input, WorkflowElement element, String message) {
        input.getResult().addValidation(WorkflowElementValidation.createForHavingFailedValidation(element, message));
    }
}
