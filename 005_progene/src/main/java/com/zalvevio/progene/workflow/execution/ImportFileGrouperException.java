/*
 * Checked exception raised when import inputs cannot be grouped, such as for a non-file URL or an
 * unusable import command.
 */
package com.zalvevio.progene.workflow.execution;

public class ImportFileGrouperException extends Exception {
	private static final long serialVersionUID = 1L;

	public ImportFileGrouperException(String message, Throwable cause) {
		super(message, cause);
	}

	public ImportFileGrouperException(String message) {
		super(message);
	}

	public ImportFileGrouperException(Throwable cause) {
		super(cause);
	}
}
