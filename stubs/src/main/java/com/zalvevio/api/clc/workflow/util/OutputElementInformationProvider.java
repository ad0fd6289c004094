// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.util;

import com.zalvevio.api.base.workflow.WorkflowElement;

/** Migration information of a workflow output element. */
public class OutputElementInformationProvider extends AbstractWorkflowElementInformationProvider {
    public OutputElementInformationProvider(WorkflowElement workflowElement) {
        super(workflowElement);
    }
}
