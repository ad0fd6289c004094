// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.workflow.WorkflowElement;

/** A listener that hands each element's parameters to parameterFinished; does nothing by default. */
public class WorkflowConfigurationListenerAdapter implements WorkflowConfigurationListener {
    @Override
    public void configurationFinished(WorkflowConfigurationObject configurationObject, WorkflowElement element) {
        parameterFinished(configurationObject.getParameters(), element);
    }

    protected void parameterFinished(AlgoParameters parameters, WorkflowElement element) {
    }

    @Override
    public void configurationDone() {
    }
}
