// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.execution;

/** A job of a running workflow starts or finishes. */
public class WorkflowExecutionEvent {
    private final WorkflowJob job;

    public WorkflowExecutionEvent(WorkflowJob job) {
        this.job = job;
    }

    public WorkflowJob getJob() {
        return job;
    }
}
