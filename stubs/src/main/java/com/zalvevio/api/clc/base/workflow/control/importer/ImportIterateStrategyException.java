// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.control.importer;

public class ImportIterateStrategyException extends Exception {
    private static final long serialVersionUID = 1L;

    public ImportIterateStrategyException(String message) {
        super(message);
    }

    public ImportIterateStrategyException(String message, Throwable cause) {
        super(message, cause);
    }
}
