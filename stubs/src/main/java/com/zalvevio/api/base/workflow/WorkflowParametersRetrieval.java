// Stand-in for the absent workbench host.
package com.zalvevio.api.base.workflow;

public interface WorkflowParametersRetrieval {
    Object getParameters(WorkflowElement element);
}
