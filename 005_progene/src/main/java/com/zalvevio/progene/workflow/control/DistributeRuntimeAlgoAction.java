/*
 * Variant of the distribute action that keeps its parent's name, icon, help and wizard steps but
 * uses its own class key and creates a DistributeRuntimeAlgo instead.
 */
package com.zalvevio.progene.workflow.control;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.progene.base.workflow.control.algo.DistributeRuntimeAlgo;

/**
 *
 * Algorithm action for a distribute workflow control element.
 *
 */
public class DistributeRuntimeAlgoAction extends DistributeAlgoAction {
    
    private static final long serialVersionUID = 1L;

    @Override
    public String getClassKey() {
        return "workflow_control_distribute_runtime";
    }

    @Override
    public Algo createAlgo() {
        return new DistributeRuntimeAlgo(getManager());
    }
}
