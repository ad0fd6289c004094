/*
 * Counts the connections into workflow output elements per pair of source element and output
 * channel key, using a single pass over the workflow's connections. An element error is added when
 * a pair's count reaches two.
 */
package com.zalvevio.progene.base.workflow.validate;

import com.zalvevio.api.base.math.misc.Pair;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowHandler;
import com.zalvevio.api.clc.base.workflow.validate.WorkflowValidationInput;
import com.zalvevio.api.clc.workflow.validation.WorkflowValidationObject;

import java.util.HashMap;
import java.util.Map;

/**
 * An output channel of an element may feed at most one workflow output element; a second one
 * would save the same results twice.
 */
public final class MultipleOutputChecker {

    static final String MESSAGE = "An output of this element is connected to more than one workflow output";

    private MultipleOutputChecker() {
    }

    public static void checkNoMultipleOutputs(WorkflowValidationInput input) {
        Map<Pair<WorkflowElement, String>, Integer> outputsPerChannel = new HashMap<>();
        for (WorkflowConnection each : input.getWorkflow().getWorkflowConnections()) {
            WorkflowElement target = each.getTarget();
            WorkflowElement source = each.getSource();
            // Only connections that end in a workflow output element and have both ends set are
            // counted.
            if (target == null || source == null || !target.isOutput()) {
                continue;
            }
            WorkflowHandler out = each.getOutputReference();
            // When a connection has no output reference, null is used as its channel in the key.
            Pair<WorkflowElement, String> key = Pair.of(source, out == null ? null : out.getClassKey());
            int count = outputsPerChannel.merge(key, 1, Integer::sum);
            // The error is added only when the count becomes exactly two. A third output on the
            // same channel (count 3) adds nothing more, but an element with two doubly connected
            // channels gets two errors.
            if (count == 2) {
                addElementError(input, source, MESSAGE);
            }
        }
    }

    private static void addElementError(WorkflowValidationInput input, WorkflowElement element, String message) {
        input.getResult().addValidation(WorkflowValidationObject.WorkflowElementValidation.createForHavingFailedValidation(element, message));
    }
}
