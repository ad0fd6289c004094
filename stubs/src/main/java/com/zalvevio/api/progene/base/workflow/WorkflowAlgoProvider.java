// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.base.workflow;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.workflow.WorkflowElement;

/** Creates the algo a workflow element runs. */
public interface WorkflowAlgoProvider {
    /** Null when the element's command is not installed. */
    Algo getAlgo(WorkflowElement element);

    /** Null when no algo has the class key. */
    Algo getAlgoFromAlgoClassKey(String algoClassKey);
}
