// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.validation;

public abstract class AbstractWorkflowValidation {
}
