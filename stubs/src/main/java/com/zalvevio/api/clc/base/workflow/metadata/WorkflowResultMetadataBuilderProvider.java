// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.metadata;

import com.zalvevio.api.progene.base.workflow.WorkbenchResultMetadataBuilderCallbackBase;

/** Creates result metadata builders that hand their table to a callback. */
public final class WorkflowResultMetadataBuilderProvider {
    private WorkflowResultMetadataBuilderProvider() {
    }

    public static WorkflowResultMetadataBuilder newBuilder(WorkbenchResultMetadataBuilderCallbackBase callback) {
        return callback::finished;
    }
}
