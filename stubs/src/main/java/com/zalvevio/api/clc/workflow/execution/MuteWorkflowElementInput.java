// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.execution;

import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;

import java.util.Collection;

/** The element whose configuration step might be muted, with the workflow's connections. */
public interface MuteWorkflowElementInput {
    WorkflowElement getElement();

    Collection<? extends WorkflowConnection> getConnections();
}
