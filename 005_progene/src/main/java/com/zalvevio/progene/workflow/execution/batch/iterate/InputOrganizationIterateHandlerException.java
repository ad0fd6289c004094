/*
 * Checked exception thrown by rewriteByInputOrganization when the input batches cannot be fetched;
 * it offers the three usual constructor forms.
 */
package com.zalvevio.progene.workflow.execution.batch.iterate;

public class InputOrganizationIterateHandlerException extends Exception {

    private static final long serialVersionUID = 1L;

    public InputOrganizationIterateHandlerException(String message, Throwable cause) {
        super(message, cause);
    }

    public InputOrganizationIterateHandlerException(String message) {
        super(message);
    }

    public InputOrganizationIterateHandlerException(Throwable cause) {
        super(cause);
    }

}
