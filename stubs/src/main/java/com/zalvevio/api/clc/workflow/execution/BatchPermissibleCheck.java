// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.execution;

public class BatchPermissibleCheck {
    // Ordered from mildest to worst.
    public enum Severity {
        INFO, WARN, DISALLOW;

        public boolean isWorseThan(Severity other) {
            return other == null || compareTo(other) > 0;
        }
    }

    private final String message;
    private final String details;
    private final Severity severity;

    public BatchPermissibleCheck(String message, String details, Severity severity) {
        this.message = message;
        this.details = details;
        this.severity = severity;
    }

    public String getMessage() { return message; }

    public String getDetails() { return details; }

    public Severity getSeverity() { return severity; }
}
