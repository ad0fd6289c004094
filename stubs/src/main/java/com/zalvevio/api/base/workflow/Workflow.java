// Stand-in for the absent workbench host.
package com.zalvevio.api.base.workflow;

import com.zalvevio.api.base.framework.ClcPlugin;

import java.util.Collection;

public interface Workflow extends WorkflowIdentifiable, ClcPlugin {
    @Override
    String getName();

    /** A workflow is identified by its unique id. */
    @Override
    default String getClassKey() {
        return getUniqueId();
    }

    void setName(String name);

    String getDescription();

    double getVersion();

    double getWorkflowApiVersion();

    Collection<? extends WorkflowElement> getWorkflowElements();

    Collection<? extends WorkflowElement> getWorkflowInputs();

    Collection<? extends WorkflowElement> getWorkflowOutputs();

    Collection<? extends WorkflowConnection> getWorkflowConnections();

    /** The number of elements of all kinds. */
    default int size() {
        return getWorkflowInputs().size() + getWorkflowElements().size() + getWorkflowOutputs().size();
    }
}
