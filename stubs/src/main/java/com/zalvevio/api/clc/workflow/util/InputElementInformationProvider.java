// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.util;

import com.zalvevio.api.base.workflow.WorkflowElement;

/** Migration information of a workflow input element. */
public class InputElementInformationProvider extends AbstractWorkflowElementInformationProvider {
    public InputElementInformationProvider(WorkflowElement workflowElement) {
        super(workflowElement);
    }
}
