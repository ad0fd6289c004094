// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.execution;

/** Told when each job of a running workflow starts and finishes. */
public interface WorkflowExecutionListener {
    void startExecute(WorkflowExecutionEvent workflowEvent);

    void finishExecute(WorkflowExecutionEvent workflowEvent);
}
