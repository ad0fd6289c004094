// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflows;

import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowParametersRetrieval;

// Reads the parameters stored on the element itself.
public class DefaultParametersRetrieval implements WorkflowParametersRetrieval {
    @Override
    public Object getParameters(WorkflowElement element) {
        return WorkflowElementBeanParameterInternal.getFrom(element);
    }
}
