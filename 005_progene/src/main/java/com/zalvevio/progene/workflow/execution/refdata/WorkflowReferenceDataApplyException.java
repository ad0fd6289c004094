/*
 * Unchecked exception thrown when reference data cannot be applied, such as an element available
 * at none of the locations.
 */
package com.zalvevio.progene.workflow.execution.refdata;

public class WorkflowReferenceDataApplyException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WorkflowReferenceDataApplyException(String message, Throwable cause) {
		super(message, cause);
	}
	
	public WorkflowReferenceDataApplyException(String string) {
		super(string);
	}
	
}
