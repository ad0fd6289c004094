package com.zalvevio.progene.base.workflow.control.util;

import com.zalvevio.api.clc.base.workflow.control.validate.ControlWorkflowValidationRegistry;
import com.zalvevio.api.clc.base.workflow.control.validate.ValidIteratableAlgoDefinition;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;

import java.util.Set;

/**
 * Rules of control flow by class key: what may feed an Iterate, and what may not run inside an
 * iteration.
 */
public final class WorkflowElementQueries {

    /**
     * Tools that decide how inputs are grouped into batch units; they must run before the loop,
     * not inside it.
     */
    private static final Set<String> NOT_ALLOWED_IN_ITERATE = Set.of(
            "workflow_import_metadata",
            "wf_import_metadata_grouping_runtime");

    private WorkflowElementQueries() {
    }

    /**
     * Workflow inputs, other Iterates (nesting) and the tools registered as iteratable may feed an
     * Iterate.
     */
    public static boolean isAllowedUpstreamOfIterate(String elementClassKey) {
        if (WorkflowBaseTool.isInputAction(elementClassKey) || WorkflowBaseTool.isIterateAction(elementClassKey)) {
            return true;
        }
        for (ValidIteratableAlgoDefinition each : ControlWorkflowValidationRegistry.getIteratableAlgos()) {
            if (each.getAlgoClassKey().equals(elementClassKey)) {
                return true;
            }
        }
        return false;
    }

    /** As above, for the given output channel of the element. */
    public static boolean isAllowedUpstreamOfIterate(String elementClassKey, String channelClassKey) {
        if (WorkflowBaseTool.isInputAction(elementClassKey) || WorkflowBaseTool.isIterateAction(elementClassKey)) {
            return true;
        }
        for (ValidIteratableAlgoDefinition each : ControlWorkflowValidationRegistry.getIteratableAlgos()) {
            if (each.getAlgoClassKey().equals(elementClassKey) && each.isChannelIncluded(channelClassKey)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAlgoNotAllowedInIterate(String elementClassKey) {
        return NOT_ALLOWED_IN_ITERATE.contains(elementClassKey);
    }
}
