/*
 * Declares an unchecked exception for a batch set that could not be built, carrying a message and
 * optionally the cause.
 */
package com.zalvevio.progene.base.workflow.control.batchset;

/**
 * A batch set could not be built.
 */
public class BatchSetException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public BatchSetException(String message) {
        super(message);
    }

    public BatchSetException(String message, Throwable cause) {
        super(message, cause);
    }
}
