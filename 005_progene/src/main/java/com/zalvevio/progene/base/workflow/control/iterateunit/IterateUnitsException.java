package com.zalvevio.progene.base.workflow.control.iterateunit;

/**
 * The iteration units of a workflow cannot be worked out.
 */
public class IterateUnitsException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public IterateUnitsException(String message) {
        super(message);
    }
}
