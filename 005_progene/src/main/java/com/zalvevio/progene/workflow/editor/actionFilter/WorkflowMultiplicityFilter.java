/*
 * For a generic workflow action, checks whether the target of its first workflow-input connection
 * can accept one more connection; every other plugin is kept. A connection whose source is an
 * input action keeps the action outright. Otherwise the target's existing connections on that
 * input are counted against the input's multiplicity upper bound.
 */
package com.zalvevio.progene.workflow.editor.actionFilter;

import com.zalvevio.api.base.framework.ClcPlugin;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowTool;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.free.workbench.WorkflowActionFacade;
import com.zalvevio.progene.workflow.execution.GenericWorkflowAction;

import java.util.Collection;

class WorkflowMultiplicityFilter implements WorkflowActionFilter {
    @Override
    public boolean filter(WorkflowActionFilterSubject filterSubject) {
        final ClcPlugin plugin = filterSubject.getPlugin();
        if (plugin instanceof GenericWorkflowAction) {
            final GenericWorkflowAction action = (GenericWorkflowAction) plugin;
            final Workflow workflow = WorkflowActionFacade.getInstance().getWorkflow(action);
            // Only the first workflow-input connection decides the result, because each branch
            // inside returns.
            for (WorkflowConnection workflowConnection : workflow.getWorkflowConnections()) {
                if (workflowConnection.isWorkflowInput()) {
                    if (WorkflowBaseTool.isInputAction(workflowConnection.getSource())) {
                        return true;
                    }
                    // Connections that already point to the same target element and input.
                    Collection<WorkflowConnection> target = WorkflowTool.findConnectionForTarget(
                            workflow,
                            workflowConnection.getTarget(),
                            workflowConnection.getInputReference());
                    final Integer upperBound = workflowConnection.getInputReference().getMultiplicity().getUpperBound();
                    // With an upper bound of 2 and two existing connections, 2 >= 3 is false and
                    // the action is hidden; with one existing connection, 2 >= 2 keeps it.
                    return upperBound >= target.size() + 1;
                }
            }
            // A generic workflow action with no workflow-input connection is hidden.
            return false;
        }
        return true;
    }
}
