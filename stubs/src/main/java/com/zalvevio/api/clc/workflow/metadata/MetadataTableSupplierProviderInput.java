// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.metadata;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;

import java.util.Collection;
import java.util.function.Function;

/** The element whose metadata is wanted, the workflow's connections and the elements' parameters. */
public class MetadataTableSupplierProviderInput {
    private final WorkflowElement element;
    private final Collection<? extends WorkflowConnection> connections;
    private final Function<WorkflowElement, AlgoParameters> algoParametersSource;

    public MetadataTableSupplierProviderInput(WorkflowElement element, Collection<? extends WorkflowConnection> connections,
                                              Function<WorkflowElement, AlgoParameters> algoParametersSource) {
        this.element = element;
        this.connections = connections;
        this.algoParametersSource = algoParametersSource;
    }

    public WorkflowElement getElement() {
        return element;
    }

    public Collection<? extends WorkflowConnection> getConnections() {
        return connections;
    }

    public Function<WorkflowElement, AlgoParameters> getAlgoParametersSource() {
        return algoParametersSource;
    }
}
