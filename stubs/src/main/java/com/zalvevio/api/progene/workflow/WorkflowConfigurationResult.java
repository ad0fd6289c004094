// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow;

/** Outcome of setting parameters or locks of a workflow element. */
public final class WorkflowConfigurationResult {
    private static final WorkflowConfigurationResult SUCCESS = new WorkflowConfigurationResult(true, null);
    private static final WorkflowConfigurationResult LOCKING_FAILED =
        new WorkflowConfigurationResult(false, "The lock could not be set");
    private static final WorkflowConfigurationResult PARAMETERS_FAILED =
        new WorkflowConfigurationResult(false, "The parameters could not be set");

    private final boolean success;
    private final String message;

    private WorkflowConfigurationResult(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public static WorkflowConfigurationResult success() {
        return SUCCESS;
    }

    public static WorkflowConfigurationResult lockingFailed() {
        return LOCKING_FAILED;
    }

    public static WorkflowConfigurationResult parametersFailed() {
        return PARAMETERS_FAILED;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
