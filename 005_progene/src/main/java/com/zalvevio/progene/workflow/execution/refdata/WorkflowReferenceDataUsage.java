package com.zalvevio.progene.workflow.execution.refdata;

/**
 * One role of reference data that the workflow uses (e.g. "Reference sequence"), as listed on the
 * reference data step.
 */
public class WorkflowReferenceDataUsage {

    private final String role;

    public WorkflowReferenceDataUsage(String role) {
        this.role = role;
    }

    public String getRole() {
        return role;
    }

    /** The role, with an empty one shown as unnamed. */
    public String getDescription() {
        return role == null || role.isBlank() ? "Unnamed reference data" : role;
    }

    @Override
    public String toString() {
        return getDescription();
    }
}
