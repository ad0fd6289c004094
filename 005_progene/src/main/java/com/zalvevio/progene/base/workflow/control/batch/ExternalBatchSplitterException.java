package com.zalvevio.progene.base.workflow.control.batch;

/**
 * The inputs could not be split into batches.
 */
public class ExternalBatchSplitterException extends Exception {

    private static final long serialVersionUID = 1L;

    public ExternalBatchSplitterException(String message) {
        super(message);
    }

    public ExternalBatchSplitterException(String message, Throwable cause) {
        super(message, cause);
    }
}
