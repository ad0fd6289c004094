/*
 * Unchecked exception thrown when a snapshot cannot be restored because an item's url resolves on
 * none of the allowed locations.
 */
package com.zalvevio.progene.workflow.execution.refdata;

public class WorkflowReferenceDataSnapshotException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public WorkflowReferenceDataSnapshotException(String message, Throwable cause) {
        super(message, cause);
    }

    public WorkflowReferenceDataSnapshotException(String message) {
        super(message);
    }
}
