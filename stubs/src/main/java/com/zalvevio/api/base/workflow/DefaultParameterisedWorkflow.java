// Stand-in for the absent workbench host.
package com.zalvevio.api.base.workflow;

public class DefaultParameterisedWorkflow implements ParameterisedWorkflow {
    private final Workflow workflow;
    private final WorkflowParametersRetrieval retrieval;

    public DefaultParameterisedWorkflow(Workflow workflow, WorkflowParametersRetrieval retrieval) {
        this.workflow = workflow;
        this.retrieval = retrieval;
    }

    @Override
    public Object getParameters(WorkflowElement element) {
        return retrieval.getParameters(element);
    }

    @Override
    public Workflow getWorkflow() {
        return workflow;
    }
}
