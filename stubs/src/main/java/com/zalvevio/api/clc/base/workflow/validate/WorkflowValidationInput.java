// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.validate;

import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.clc.workflow.validation.WorkflowValidationObject;

// What a validation add-on checks (the workflow) and where it reports (the validation result).
public interface WorkflowValidationInput {
    Workflow getWorkflow();

    WorkflowValidationObject getResult();
}
