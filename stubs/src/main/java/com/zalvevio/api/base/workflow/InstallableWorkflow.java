// Stand-in for the absent workbench host.
package com.zalvevio.api.base.workflow;

import com.zalvevio.api.clc.workflows.bean.WorkflowReferenceData;

import java.util.Collection;

public interface InstallableWorkflow extends Workflow {
    Collection<WorkflowReferenceData> getReferenceData();

    /** Name or path of the workflow's icon, or null. */
    String getIcon();
}
