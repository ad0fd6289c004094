// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.guide.refdata;

public class ReferenceDataAccessException extends Exception {
    private static final long serialVersionUID = 1L;

    public ReferenceDataAccessException(String message) {
        super(message);
    }
}
