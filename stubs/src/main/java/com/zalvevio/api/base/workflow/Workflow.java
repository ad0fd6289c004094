// Stand-in for the absent workbench host.
package com.zalvevio.api.base.workflow;

import java.util.Collection;

public interface Workflow extends WorkflowIdentifiable {
    String getName();

    void setName(String name);

    String getDescription();

    double getVersion();

    double getWorkflowApiVersion();

    Collection<? extends WorkflowElement> getWorkflowElements();

    Collection<? extends WorkflowElement> getWorkflowInputs();

    Collection<? extends WorkflowElement> getWorkflowOutputs();

    Collection<? extends WorkflowConnection> getWorkflowConnections();
}
