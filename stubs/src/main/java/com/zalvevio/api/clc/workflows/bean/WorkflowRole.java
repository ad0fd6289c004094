// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflows.bean;

// Ordered from least to most privileged.
public enum WorkflowRole {
    NONE, ENDUSER, ADMINISTRATOR, CREATOR, UBER;

    // True when this role may change a parameter recorded for the other role.
    public boolean overrule(WorkflowRole other) {
        return other == null || compareTo(other) >= 0;
    }
}
