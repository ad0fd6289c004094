// Stand-in for the absent workbench host.
package com.zalvevio.api.free.workbench;

import com.zalvevio.api.base.math.misc.Predicate;

/** One problem a workflow validation found: its kind and its text. */
public final class WorkflowManagerValidationObject {
    /** Problems that updating (migrating) the workflow concerns: version clashes. */
    public static final Predicate<WorkflowManagerValidationObject> REQUIRES_MIGRATION =
            v -> v.getType() == WorkflowManagerValidationType.API_VERSION_CLASH
                    || v.getType() == WorkflowManagerValidationType.ACTION_WRONG_VERSION;

    private final WorkflowManagerValidationType type;
    private final String description;

    private WorkflowManagerValidationObject(WorkflowManagerValidationType type, String description) {
        this.type = type;
        this.description = description;
    }

    public static WorkflowManagerValidationObject newValidation(WorkflowManagerValidationType type, String description) {
        return new WorkflowManagerValidationObject(type, description);
    }

    public WorkflowManagerValidationType getType() {
        return type;
    }

    public String getDescription() {
        return description;
    }

    /** The problem's text. */
    public String getValidation() {
        return description;
    }

    @Override
    public String toString() {
        return type + ": " + description;
    }
}
