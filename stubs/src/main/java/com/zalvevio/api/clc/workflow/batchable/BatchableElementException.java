// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.batchable;

public class BatchableElementException extends Exception {
    private static final long serialVersionUID = 1L;

    public BatchableElementException(String message) {
        super(message);
    }

    public BatchableElementException(String message, Throwable cause) {
        super(message, cause);
    }
}
