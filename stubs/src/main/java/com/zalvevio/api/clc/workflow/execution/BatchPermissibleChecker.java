// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.execution;

import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;

public interface BatchPermissibleChecker {
    // Null when batching over the input element raises nothing.
    BatchPermissibleCheck checkBatchPermissible(Workflow workflow, WorkflowElement inputElement);
}
