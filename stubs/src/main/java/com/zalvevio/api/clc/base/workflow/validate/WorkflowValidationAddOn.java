// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.validate;

@FunctionalInterface
public interface WorkflowValidationAddOn {
    void validate(WorkflowValidationInput input);
}
