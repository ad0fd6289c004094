// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.workflow.WorkflowElement;

/** Gives the parameters a workflow element has. */
public interface AlgoParametersAccessor {
    AlgoParameters getAlgoParameters(WorkflowElement element);
}
