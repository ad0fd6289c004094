/*
 * Holds the workflow and the result object handed to the validation checks. The checks read the
 * connections from getWorkflow and add their errors to getResult. Both values are fixed at
 * construction.
 */
package com.zalvevio.progene.base.workflow.validate;

import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.clc.base.workflow.validate.WorkflowValidationInput;
import com.zalvevio.api.clc.workflow.validation.WorkflowValidationObject;

/**
 * What a validation add-on gets: the workflow to check and the result to report into.
 */
public class WorkflowValidationInputImpl implements WorkflowValidationInput {

    private final Workflow workflow;
    private final WorkflowValidationObject result;

    public WorkflowValidationInputImpl(Workflow workflow, WorkflowValidationObject result) {
        this.workflow = workflow;
        this.result = result;
    }

    @Override
    public Workflow getWorkflow() {
        return workflow;
    }

    @Override
    public WorkflowValidationObject getResult() {
        return result;
    }
}
