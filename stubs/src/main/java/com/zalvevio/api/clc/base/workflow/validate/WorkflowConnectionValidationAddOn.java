// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.validate;

import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowHandler;

public interface WorkflowConnectionValidationAddOn {
    // Null when the connection raises no objection.
    WorkflowConnectionValidationAddOnResult checkCanConnect(WorkflowElement source, WorkflowHandler outputReference,
            WorkflowElement target, WorkflowHandler inputReference);
}
