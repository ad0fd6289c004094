// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.upstream;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.workflow.WorkflowElement;

/** The parameters each element will run with. */
public interface UpstreamAlgoParametersSource {
    AlgoParameters getAlgoParametersForElement(WorkflowElement element);
}
