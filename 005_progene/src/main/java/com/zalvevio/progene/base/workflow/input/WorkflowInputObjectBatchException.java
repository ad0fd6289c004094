package com.zalvevio.progene.base.workflow.input;

/**
 * The input objects could not be read or grouped into batches.
 */
public class WorkflowInputObjectBatchException extends Exception {

    private static final long serialVersionUID = 1L;

    public WorkflowInputObjectBatchException(String message) {
        super(message);
    }

    public WorkflowInputObjectBatchException(String message, Throwable cause) {
        super(message, cause);
    }

    public WorkflowInputObjectBatchException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}
