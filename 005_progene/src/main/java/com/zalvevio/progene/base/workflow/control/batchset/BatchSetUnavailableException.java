package com.zalvevio.progene.base.workflow.control.batchset;

/**
 * The batch set cannot be shown yet (e.g. the input is not chosen). Blocking means the workflow
 * cannot run like this either.
 */
public class BatchSetUnavailableException extends BatchSetException {

    private static final long serialVersionUID = 1L;

    private final boolean blocking;

    public BatchSetUnavailableException(String message, boolean blocking) {
        super(message);
        this.blocking = blocking;
    }

    public boolean isBlocking() {
        return blocking;
    }
}
