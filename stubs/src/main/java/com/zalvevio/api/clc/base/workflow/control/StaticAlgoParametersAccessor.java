// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.control;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.AlgoParametersAccessor;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;

/** Reads the parameters stored in the workflow element itself. */
public final class StaticAlgoParametersAccessor implements AlgoParametersAccessor {
    public static final StaticAlgoParametersAccessor STATIC_PARAMETERS = new StaticAlgoParametersAccessor();

    private StaticAlgoParametersAccessor() {
    }

    @Override
    public AlgoParameters getAlgoParameters(WorkflowElement element) {
        return WorkflowBaseTool.toAlgoParameters(element);
    }
}
