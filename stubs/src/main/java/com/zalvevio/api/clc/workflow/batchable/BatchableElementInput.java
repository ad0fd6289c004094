// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.batchable;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.workflow.WorkflowElement;

/** The workflow element a batching extension is asked about, with its parameters. */
public interface BatchableElementInput {
    WorkflowElement getElement();

    AlgoParameters getAlgoParameters();
}
