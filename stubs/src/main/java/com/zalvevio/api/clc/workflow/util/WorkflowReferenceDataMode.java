// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.util;

import com.zalvevio.api.clc.workflows.bean.WorkflowReferenceData;

/** How a workflow installer treats the data a workflow refers to. */
public enum WorkflowReferenceDataMode {
    IGNORE("Leave the data out; the user must select it when the workflow is run"),
    REFERENCE("Refer to the data where it is now"),
    REFERENCE_IGNORE("Refer to the data where it is now when it is found, else leave it out"),
    BUNDLE("Include a copy of the data in the installer");

    private final String description;

    WorkflowReferenceDataMode(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /** The reference type string stored in a workflow's reference data (the name, as toString gives it). */
    public String getForWorkflowReferenceData() {
        return name();
    }

    public boolean isSameReferenceType(WorkflowReferenceData data) {
        return data != null && getForWorkflowReferenceData().equals(data.getReferenceTyp());
    }
}
