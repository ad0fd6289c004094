/*
 * Flags a forwarding element when one output channel feeds both a workflow output element and
 * another element. The first loop goes over the workflow's connections once. For each forwarding
 * source element, it collects the channel keys that lead to output elements and, separately, those
 * that lead anywhere else. The second loop then adds an element error for every source whose two
 * sets share a channel. Whether a source forwards is decided from its class key through the
 * workbench's action manager, and the answer is cached per key for the length of one call.
 */
package com.zalvevio.progene.base.workflow.validate;

import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowHandler;
import com.zalvevio.api.clc.base.workflow.validate.WorkflowValidationInput;
import com.zalvevio.api.clc.workflow.validation.WorkflowValidationObject;
import com.zalvevio.api.clc.base.workflow.forward.ForwardingAlgoMarker;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A forwarding tool hands its input on without copying it. Its output may go to a workflow
 * output or on to other tools, but not to both from the same channel.
 */
public final class ForwardAndOutputChecker {

    static final String MESSAGE = "The output of a forwarding element cannot be connected both to a workflow output and to another element";

    private ForwardAndOutputChecker() {
    }

    public static void checkNoForwardToOutputAndRegularAlgo(WorkflowValidationInput input) {
        Map<String, Boolean> forwardingByClassKey = new HashMap<>();
        Map<WorkflowElement, Set<String>> toOutput = new HashMap<>();
        Map<WorkflowElement, Set<String>> toAlgo = new HashMap<>();
        for (WorkflowConnection each : input.getWorkflow().getWorkflowConnections()) {
            WorkflowElement source = each.getSource();
            WorkflowElement target = each.getTarget();
            // Connections with a missing end are skipped, and so are connections from workflow
            // input elements, because only tool elements are tested for forwarding.
            if (source == null || target == null || source.isInput()) {
                continue;
            }
            // computeIfAbsent stores the answer per class key, so isForwarding, which creates an
            // algorithm, runs once per distinct key in a call. Connections from sources that do
            // not forward are ignored.
            if (!forwardingByClassKey.computeIfAbsent(source.getClassKey(), ForwardAndOutputChecker::isForwarding)) {
                continue;
            }
            WorkflowHandler out = each.getOutputReference();
            // A connection without an output reference is filed under the empty channel, so all
            // such connections from one element count as the same channel.
            String channel = out == null ? "" : out.getClassKey();
            (target.isOutput() ? toOutput : toAlgo).computeIfAbsent(source, k -> new HashSet<>()).add(channel);
        }
        for (Map.Entry<WorkflowElement, Set<String>> each : toOutput.entrySet()) {
            Set<String> algoChannels = toAlgo.get(each.getKey());
            // One error is added per element, however many channels overlap. For example, output
            // channels {a} and tool channels {a, b} give exactly one error.
            if (algoChannels != null && algoChannels.stream().anyMatch(each.getValue()::contains)) {
                addElementError(input, each.getKey(), MESSAGE);
            }
        }
    }

    /** Whether the tool installed under the class key forwards its input. */
    private static boolean isForwarding(String classKey) {
        WorkbenchManager manager = WorkbenchManager.getSharedInstance();
        // Without a workbench manager or a class key, the element is treated as not forwarding.
        if (manager == null || classKey == null) {
            return false;
        }
        ClcAction action = manager.getActionManager().getAction(classKey);
        // A fresh algorithm is created only to test whether its type carries the forwarding marker
        // interface.
        return action instanceof AlgoAction && ((AlgoAction) action).createAlgo() instanceof ForwardingAlgoMarker;
    }

    private static void addElementError(WorkflowValidationInput input, WorkflowElement element, String message) {
        input.getResult().addValidation(WorkflowValidationObject.WorkflowElementValidation.createForHavingFailedValidation(element, message));
    }
}
