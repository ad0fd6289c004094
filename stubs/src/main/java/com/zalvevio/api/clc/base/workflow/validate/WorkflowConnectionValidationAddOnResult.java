// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.validate;

public class WorkflowConnectionValidationAddOnResult {
    private final String message;
    private final boolean appliesToSource;
    private final boolean appliesToTarget;

    public WorkflowConnectionValidationAddOnResult(String message, boolean appliesToSource, boolean appliesToTarget) {
        this.message = message;
        this.appliesToSource = appliesToSource;
        this.appliesToTarget = appliesToTarget;
    }

    public String getMessage() { return message; }

    public boolean isAppliesToSource() { return appliesToSource; }

    public boolean isAppliesToTarget() { return appliesToTarget; }
}
