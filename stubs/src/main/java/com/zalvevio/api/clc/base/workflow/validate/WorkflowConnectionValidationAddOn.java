// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.validate;

import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowHandler;

public interface WorkflowConnectionValidationAddOn {
    // Null when the connection raises no objection.
    WorkflowConnectionValidationAddOnResult checkCanConnect(WorkflowElement source, WorkflowHandler outputReference,
            WorkflowElement target, WorkflowHandler inputReference);

    /** The same check by class keys only (elements and channels not at hand); null by default. */
    default WorkflowConnectionValidationAddOnResult checkCanConnect(String sourceClassKey, String outputChannelClassKey,
            String targetClassKey, String inputChannelClassKey) {
        return null;
    }
}
