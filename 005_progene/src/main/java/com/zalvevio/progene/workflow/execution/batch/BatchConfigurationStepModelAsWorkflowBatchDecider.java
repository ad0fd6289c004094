/*
 * Adapts a batch configuration model and its handle into a WorkflowBatchDecider. External batching
 * counts as on when any input select step of the handle is in batch mode. createBatchSet collects
 * those steps' input elements and wraps them, together with the context, in an inner
 * ExternalBatchSplitterInput, which ExternalBatchesToBatchSets then queries. The inner adapter
 * builds the validated list of column selection keys for the model's external batch cluster on
 * first need and keeps it. It answers primary-input and column-name questions from that list, and
 * leaves batch mode, selected columns and metadata sources to the model.
 */
package com.zalvevio.progene.workflow.execution.batch;

import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;
import com.zalvevio.progene.base.workflow.control.batch.ExternalBatchSplitterInput;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObjectBatch;
import com.zalvevio.progene.base.workflow.metadata.MetadataValueSource;
import com.zalvevio.progene.workflow.execution.WorkflowInputSelectStep;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * @see BatchConfigurationStepModel
 */
class BatchConfigurationStepModelAsWorkflowBatchDecider implements WorkflowBatchDecider {
	private final BatchConfigurationHandle handle;
	private final BatchConfigurationStepModel model;

	public BatchConfigurationStepModelAsWorkflowBatchDecider(BatchConfigurationHandle handle, BatchConfigurationStepModel model) {
		this.handle = handle;
		this.model = model;
	}

	@Override
	public boolean isExternalBatching() {
		// Returns true at the first select step in batch mode; with no select steps, or none in
		// batch mode, the result is false.
		Collection<? extends WorkflowInputSelectStep> selectSteps = this.handle.getWorkflowInputSelectSteps();
		for (WorkflowInputSelectStep selectStep : selectSteps) {
			if (selectStep.isInBatchMode()) {
				return true;
			}
		}

		return false;
	}

	@Override
	public boolean isSimpleExternalBatching() {
		// Only SIMPLE counts as simple; any other mode, including a null one, gives false.
		BatchConfigurationMode configurationMode = this.model.getConfigurationMode();

		return BatchConfigurationMode.SIMPLE == configurationMode;
	}

	@Override
	public AlgoExecutionEnvironment.WorkflowBatchSet createBatchSet(WorkflowBatchSetContext ctx) throws WorkflowBatchDeciderException {
		// The same input list goes into the splitter input and straight to createBatchSet, so both
		// see identical batch-on inputs.
		Collection<WorkflowElement> batchOnInputs = getBatchOnInputs();
		ExternalBatchSplitterInput input = new BatchConfigurationStepModelAsExternalBatchSplitterInput(batchOnInputs, ctx);

		return ExternalBatchesToBatchSets.createBatchSet(batchOnInputs, input, ctx, this.handle.getAlgoLookup());
	}

	/**
	 * Uses the same batch-mode filter as isExternalBatching, keeping each matching step's input
	 * element in the order the handle returns the steps.
	 */
	private Collection<WorkflowElement> getBatchOnInputs() {
		Collection<WorkflowElement> result = new ArrayList<>();

		Collection<? extends WorkflowInputSelectStep> selectSteps = this.handle.getWorkflowInputSelectSteps();
		for (WorkflowInputSelectStep selectStep : selectSteps) {
			if (selectStep.isInBatchMode()) {
				WorkflowElement inputElement = selectStep.getInputElement();

				result.add(inputElement);
			}
		}

		return result;
	}

	/**
	 * Rethrows an IllegalStateException from the model as WorkflowBatchDeciderException, so
	 * callers handle one exception type.
	 */
	private BatchUnitGraph.NodeCluster getExternalBatchCluster() throws WorkflowBatchDeciderException {
		try {
			return this.model.getExternalBatchNodeCluster();
		} catch (IllegalStateException e) {
			throw new WorkflowBatchDeciderException(e);
		}
	}

	/**
	 * Validates the external-batch keys and returns them in the model's order. Every external
	 * batch key must come before any non-batch key and must be input-linked. There must be at
	 * least one such key. The first must be primary, and every later one must be a join on the
	 * first key's input element. Example: [primary A, join B on A, non-batch] gives [A, B];
	 * [non-batch, primary A] fails because a batch key follows a non-batch one.
	 */
	private List<InputElementLinkedColumnSelectionKey> getExternalBatchSelectionKeys(BatchUnitGraph.NodeCluster externalBatchCluster) {
		List<MetadataColumnSelectionKey> columnSelectionKeys = this.model.getColumnSelectionKeys(externalBatchCluster);

		List<InputElementLinkedColumnSelectionKey> result = new ArrayList<>();

		boolean encounteredNonBatch = false;
		for (MetadataColumnSelectionKey columnSelectionKey : columnSelectionKeys) {
			BatchUnitGraph.Node node = columnSelectionKey.getBatchUnitNode();

			if (node instanceof BatchUnitGraph.ExternalBatchNode) {
				if (encounteredNonBatch) {
					throw new WorkflowBatchDeciderException("Got non-batch followed by batches");
				}

				if (!(columnSelectionKey instanceof InputElementLinkedColumnSelectionKey)) {
					String msg = "Got external batching not linked to input element: " +
						columnSelectionKey + " (of type " + columnSelectionKey.getClass().getSimpleName() + ")";
					throw new WorkflowBatchDeciderException(msg);
				}

				result.add((InputElementLinkedColumnSelectionKey) columnSelectionKey);
			} else {
				encounteredNonBatch = true;
			}
		}

		// An empty list would make the get(0) below fail, so it is reported together with the
		// cluster instead.
		if (result.isEmpty()) {
			throw new WorkflowBatchDeciderException("No external batch column selection keys for " + externalBatchCluster);
		}

		// Require the first one to be a primary:
		MetadataColumnSelectionKey first = result.get(0);
		if (!(first instanceof PrimaryColumnSelectionKey)) {
			throw new WorkflowBatchDeciderException("Expected first column to be primary");
		}
		PrimaryColumnSelectionKey primaryKey = (PrimaryColumnSelectionKey) first;
		WorkflowElement primaryInputElement = primaryKey.getInputElement();

		// Require the subsequent ones, if any, to be join on the primary input
		for (int i = 1; i < result.size(); i++) {
			MetadataColumnSelectionKey subsequentKey = result.get(i);

			if (!(subsequentKey instanceof JoinColumnSelectionKey)) {
				throw new WorkflowBatchDeciderException("Expected subsequent columns to be join-columns");
			}
			JoinColumnSelectionKey joinKey = (JoinColumnSelectionKey) subsequentKey;
			WorkflowElement curPrimaryInputElement = joinKey.getPrimaryInputElement();

			// Every join must point at the same primary input; a join on any other input element
			// is rejected, and the message names both elements.
			if (!curPrimaryInputElement.equals(primaryInputElement)) {
				throw new WorkflowBatchDeciderException("Unexpected primary input element on join-column: " +
					curPrimaryInputElement.getName() + " vs " + primaryInputElement.getName());
			}
		}

		return result;
	}

	/**
	 * Inner class, so it reads the model of the enclosing decider; ExternalBatchesToBatchSets
	 * calls its methods while building the batch set.
	 */
	private class BatchConfigurationStepModelAsExternalBatchSplitterInput implements ExternalBatchSplitterInput {
		private final Collection<WorkflowElement> batchOnInputs;
		private final WorkflowBatchSetContext ctx;

		/**
		 * Stays null until first needed, then keeps the validated list for this object's lifetime;
		 * if validation throws, it stays null and the next call tries again.
		 */
		private List<InputElementLinkedColumnSelectionKey> externalBatchSelectionKeys;

		public BatchConfigurationStepModelAsExternalBatchSplitterInput(Collection<WorkflowElement> batchOnInputs, WorkflowBatchSetContext ctx) {
			this.batchOnInputs = batchOnInputs;
			this.ctx = ctx;
		}

		@Override
		public Collection<WorkflowElement> getBatchOnInputs() {
			return this.batchOnInputs;
		}

		@Override
		public List<? extends WorkflowInputObjectBatch> getBatches(WorkflowElement inputElement) {
			return this.ctx.getObjectBatches(inputElement);
		}

		@Override
		public ExternalBatchMode getBatchMode() {
			return BatchConfigurationStepModelAsWorkflowBatchDecider.this.model.getExternalBatchMode();
		}

		@Override
		public boolean isPrimaryInput(WorkflowElement inputElement) {
			List<InputElementLinkedColumnSelectionKey> forExternalBatch = getExternalBatchSelectionKeys();
			// The cast holds because validation requires the first key to be a
			// PrimaryColumnSelectionKey.
			PrimaryColumnSelectionKey primaryKey = (PrimaryColumnSelectionKey) forExternalBatch.get(0);
			WorkflowElement primaryInputElement = primaryKey.getInputElement();

			return inputElement.equals(primaryInputElement);
		}

		@Override
		public String getColumnName(WorkflowElement inputElement) {
			// Returns the model's selected column for the first key whose input element equals the
			// given one; an input with no external-batch key throws IllegalArgumentException.
			List<InputElementLinkedColumnSelectionKey> forExternalBatch = getExternalBatchSelectionKeys();

			for (InputElementLinkedColumnSelectionKey each : forExternalBatch) {
				WorkflowElement curInputElement = each.getInputElement();

				if (inputElement.equals(curInputElement)) {
					return BatchConfigurationStepModelAsWorkflowBatchDecider.this.model.getSelectedColumnOrFail(each);
				}
			}

			throw new IllegalArgumentException("No external batching column selection for " + inputElement.getName());
		}

		@Override
		public MetadataValueSource getMetadataValueSource(WorkflowElement inputElement) {
			return BatchConfigurationStepModelAsWorkflowBatchDecider.this.model.getMetadataValueSourceOrFail(inputElement);
		}

		private List<InputElementLinkedColumnSelectionKey> getExternalBatchSelectionKeys() {
			if (this.externalBatchSelectionKeys == null) {
				BatchUnitGraph.NodeCluster externalBatchCluster = getExternalBatchCluster();
				this.externalBatchSelectionKeys = BatchConfigurationStepModelAsWorkflowBatchDecider.this.getExternalBatchSelectionKeys(externalBatchCluster);
			}

			return this.externalBatchSelectionKeys;
		}
	}
}
