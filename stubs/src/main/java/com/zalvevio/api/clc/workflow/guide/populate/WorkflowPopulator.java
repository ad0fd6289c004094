// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.guide.populate;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.workflow.WorkflowElement;

/** Sets parameters of a guide workflow's elements before it runs. */
public abstract class WorkflowPopulator {
    /** Changes nothing. */
    public static final WorkflowPopulator NONE = new WorkflowPopulator() {
        @Override
        public boolean modifyParameters(WorkflowElement element, AlgoParameters parameters, WorkflowPopulatorContext context) {
            return false;
        }
    };

    /** True when the parameters were changed. */
    public abstract boolean modifyParameters(WorkflowElement element, AlgoParameters parameters,
                                             WorkflowPopulatorContext context);
}
