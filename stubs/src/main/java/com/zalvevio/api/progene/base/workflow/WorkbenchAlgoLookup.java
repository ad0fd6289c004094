// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.base.workflow;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.clc.base.workflow.execution.AlgoLookup;

/** Algo lookup through a workflow algo provider. */
public class WorkbenchAlgoLookup implements AlgoLookup {
    private final WorkflowAlgoProvider provider;

    public WorkbenchAlgoLookup(WorkflowAlgoProvider provider) {
        this.provider = provider;
    }

    @Override
    public Algo getAlgo(String algoClassKey) {
        return provider.getAlgoFromAlgoClassKey(algoClassKey);
    }
}
