// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.validation;

/** Told when a workflow validation starts and what it found. */
public interface ValidationListener {
    void validationStarts();

    void validationChanged(WorkflowValidationObject validation);
}
