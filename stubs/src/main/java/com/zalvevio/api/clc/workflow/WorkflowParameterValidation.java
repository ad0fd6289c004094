// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow;

import com.zalvevio.api.base.algorithm.parameter.Parameter;
import com.zalvevio.api.base.math.misc.Target;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;

public interface WorkflowParameterValidation {
    boolean enableValidation(WorkflowRole role, Parameter<?> parameter);

    void validate(WorkflowElement workflowElement, Parameter<?> value, Target<String> problems);
}
