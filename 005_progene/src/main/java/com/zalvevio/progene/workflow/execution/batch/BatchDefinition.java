package com.zalvevio.progene.workflow.execution.batch;

/**
 * Defines a batch by the index of which the batch is part.
 */
public class BatchDefinition {
	/**
	 * Not range-checked here.
	 */
	private final int batchIndex;

	public BatchDefinition(int batchIndex) {
		this.batchIndex = batchIndex;
	}

	public int getBatchIndex() {
		return this.batchIndex;
	}
}
