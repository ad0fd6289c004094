// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow;

import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowHandler;
import com.zalvevio.api.clc.base.workflow.restrict.WorkflowRestriction;
import com.zalvevio.api.clc.base.workflow.traverse.WorkflowTraverseContext;

import java.util.Collection;

/** Tells whether a workflow input feeds only parameters (through pass-through elements). */
public final class WorkflowInputElementTypeDeterminer {
    private WorkflowInputElementTypeDeterminer() {
    }

    public static WorkflowInputElementType determineInputElementType(WorkflowElement inputElement, Workflow workflow,
                                                                     WorkflowTraverseContext traverseContext) {
        return determineInputElementType(inputElement, workflow.getWorkflowConnections(), traverseContext);
    }

    public static WorkflowInputElementType determineInputElementType(
        WorkflowElement inputElement, Collection<? extends WorkflowConnection> connections,
        WorkflowTraverseContext traverseContext) {
        Collection<WorkflowRestriction> fed =
            WorkflowInputRestrictorTool.getRestrictionsWithPassThroughs(inputElement, connections, traverseContext);
        if (fed.isEmpty()) {
            return WorkflowInputElementType.DATA;
        }
        for (WorkflowRestriction each : fed) {
            if (each.getHandler().getConnectedType() != WorkflowHandler.ConnectedType.PARAMETER) {
                return WorkflowInputElementType.DATA;
            }
        }
        return WorkflowInputElementType.PARAMETER_DATA;
    }
}
