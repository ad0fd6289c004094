package com.zalvevio.progene.base.workflow.control.algo;

import com.zalvevio.api.base.session.ApplicationContext;

/**
 * Collect and Distribute as the engine runs it after rewriting the workflow: at the end of an
 * iteration, on the results of all batch units, distributed as {@link DistributeAlgo} does.
 */
public class DistributeRuntimeAlgo extends DistributeAlgo {

    public static final String CLASS_KEY = "workflow_control_distribute_runtime";

    public DistributeRuntimeAlgo(ApplicationContext applicationContext) {
        super(applicationContext);
    }

    @Override
    public String getClassKey() {
        return CLASS_KEY;
    }
}
