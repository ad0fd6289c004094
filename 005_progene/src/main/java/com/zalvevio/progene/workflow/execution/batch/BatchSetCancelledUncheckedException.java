/*
 * Lets a BatchSetCancelledException pass through code paths that cannot throw checked exceptions,
 * such as overrides without a throws clause.
 */
package com.zalvevio.progene.workflow.execution.batch;

import com.zalvevio.api.free.algorithm.batchset.BatchSetCancelledException;

/**
 * Unchecked wrapper around a {@link BatchSetCancelledException}.
 */
public class BatchSetCancelledUncheckedException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public BatchSetCancelledUncheckedException(BatchSetCancelledException e) {
		super(e);
	}

	@Override
	public synchronized BatchSetCancelledException getCause() {
		return (BatchSetCancelledException) super.getCause();
	}
}
