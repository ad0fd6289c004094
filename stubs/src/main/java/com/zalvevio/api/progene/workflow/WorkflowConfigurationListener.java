// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow;

import com.zalvevio.api.base.workflow.WorkflowElement;

/** Told the configuration of each element, then that configuration is done. */
public interface WorkflowConfigurationListener {
    void configurationFinished(WorkflowConfigurationObject configurationObject, WorkflowElement element);

    void configurationDone();
}
