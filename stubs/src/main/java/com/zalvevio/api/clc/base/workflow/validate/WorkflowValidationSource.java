// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.validate;

/** Which check reported a validation message (so a check can replace only its own messages). */
public enum WorkflowValidationSource {
    DEFAULT, ADD_ON
}
