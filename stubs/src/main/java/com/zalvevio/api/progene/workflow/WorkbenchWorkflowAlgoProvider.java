// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.base.workflow.WorkflowAlgoProvider;

/** Finds algos among the algo actions registered in the workbench. */
public class WorkbenchWorkflowAlgoProvider implements WorkflowAlgoProvider {
    private final WorkbenchManager manager;

    public WorkbenchWorkflowAlgoProvider(WorkbenchManager manager) {
        this.manager = manager;
    }

    @Override
    public Algo getAlgo(WorkflowElement element) {
        return element == null ? null : getAlgoFromAlgoClassKey(element.getCommandId());
    }

    @Override
    public Algo getAlgoFromAlgoClassKey(String algoClassKey) {
        if (algoClassKey == null || manager == null) {
            return null;
        }
        ClcAction byKey = manager.getActionManager().getAction(algoClassKey);
        if (byKey instanceof AlgoAction) {
            Algo algo = ((AlgoAction) byKey).createAlgo();
            if (algo != null) {
                return algo;
            }
        }
        for (ClcAction action : manager.getActionManager().getActions()) {
            if (action instanceof AlgoAction) {
                Algo algo = ((AlgoAction) action).createAlgo();
                if (algo != null && algoClassKey.equals(algo.getClassKey())) {
                    return algo;
                }
            }
        }
        return null;
    }
}
