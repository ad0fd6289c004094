// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow;

/** What a workflow input feeds: data to analyse, or parameters only (so it may be reference data). */
public enum WorkflowInputElementType {
    DATA(false), PARAMETER_DATA(true);

    private final boolean potentialReferenceData;

    WorkflowInputElementType(boolean potentialReferenceData) {
        this.potentialReferenceData = potentialReferenceData;
    }

    public boolean isPotentialReferenceData() {
        return potentialReferenceData;
    }
}
