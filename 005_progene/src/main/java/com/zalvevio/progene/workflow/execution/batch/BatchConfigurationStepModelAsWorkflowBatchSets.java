/*
 * Feeds the WorkflowBatchSets base class the workflow, parameters, batch mode, columns and input
 * batches it needs, reading them from a batch configuration model and its handle. An input that
 * has a select step in the handle takes its batches from that step, with batch errors and
 * cancellation turned into unchecked exceptions. An input without a select step falls back to the
 * URLs stored in its algorithm parameters, one singleton batch per URL. Column answers come from
 * the model's external batch cluster and its column selection keys. Metadata sources come only
 * from inputs configured with metadata.
 */
package com.zalvevio.progene.workflow.execution.batch;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.AlgoParametersAccessor;
import com.zalvevio.api.clc.workflows.InputWorkflowElementInterpreter;
import com.zalvevio.api.free.algorithm.batchset.BatchSetCallback;
import com.zalvevio.api.free.algorithm.batchset.BatchSetCancelledException;
import com.zalvevio.api.free.algorithm.batchset.NullBatchSetCallback;
import com.zalvevio.progene.base.workflow.control.batch.ExternalBatchSplitterInput;
import com.zalvevio.progene.base.workflow.control.batchset.BatchSetException;
import com.zalvevio.progene.base.workflow.control.batchset.WorkflowBatchSets;
import com.zalvevio.progene.base.workflow.control.batchset.WorkflowBatchSetsContext;
import com.zalvevio.progene.base.workflow.input.SingletonWorkflowInputObjectBatch;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObject;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObjectBatch;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObjectBatchException;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObjectType;
import com.zalvevio.progene.base.workflow.metadata.IterateMetadataValueSourceLoader;
import com.zalvevio.progene.base.workflow.metadata.MetadataValueSource;
import com.zalvevio.progene.workflow.execution.WorkflowInputSelectStep;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapts a {@link WorkflowBatchSets} given the data
 * observed in a {@link BatchConfigurationStepModel}.
 *
 * @see BatchConfigurationStepModel
 */
public class BatchConfigurationStepModelAsWorkflowBatchSets extends WorkflowBatchSets {
	private final BatchConfigurationStepModel model;
	private final BatchConfigurationHandle handle;
	private final IterateMetadataValueSourceLoader<? extends MetadataValueSource> metadataValueSourceLoader;
	private final ApplicationContext applicationContext;

	public BatchConfigurationStepModelAsWorkflowBatchSets(BatchConfigurationStepModel model, BatchConfigurationHandle handle, IterateMetadataValueSourceLoader<? extends MetadataValueSource> metadataValueSourceLoader, ApplicationContext applicationContext) {
		this.model = model;
		this.handle = handle;
		this.metadataValueSourceLoader = metadataValueSourceLoader;
		this.applicationContext = applicationContext;
	}

	@Override
	protected ApplicationContext getApplicationContext() {
		return this.applicationContext;
	}

	@Override
	protected ExternalBatchSplitterInput.ExternalBatchMode getExternalBatchMode() {
		return this.model.getExternalBatchMode();
	}

	@Override
	protected Workflow getWorkflow() {
		return this.handle.getWorkflow();
	}

	@Override
	protected AlgoParametersAccessor getOutsideAlgoParametersAccessor() {
		return this.handle.getAlgoParametersSource().asAlgoParametersAccessor();
	}

	@Override
	protected boolean useExternalBatching(WorkflowElement inputElement) {
		WorkflowInputSelectStep selectStep = this.handle.getWorkflowInputSelectStepFor(inputElement);
		if (selectStep != null) {
			return selectStep.isInBatchMode();
		}

		return false;
	}

	@Override
	protected MetadataValueSource getMetadataValueSource(WorkflowElement inputElement) {
		// Throws IllegalStateException when the input has no batching at all, or has batching
		// without metadata; only InputElementBatchingWithMetadata carries a source.
		InputElementBatching inputElementBatching = getInputElementBatchingOrFail(inputElement);
		if (!(inputElementBatching instanceof InputElementBatchingWithMetadata)) {
			throw new IllegalStateException("Input element " + inputElement.getName() + " is not configured to take metadata");
		}
		InputElementBatchingWithMetadata withMetadata = (InputElementBatchingWithMetadata) inputElementBatching;

		return withMetadata.getMetadataValueSource();
	}

	@Override
	protected IterateMetadataValueSourceLoader<? extends MetadataValueSource> getMetadataValueSourceLoader() {
		return this.metadataValueSourceLoader;
	}

	@Override
	protected List<? extends WorkflowInputObjectBatch> getInputObjectBatches(WorkflowElement inputElement, WorkflowBatchSetsContext ctx) {
		WorkflowInputSelectStep selectStep = this.handle.getWorkflowInputSelectStepFor(inputElement);
		if (selectStep != null) {
			try {
				BatchSetCallback callback;
				// Only a workbench context carries a callback; any other context gets the null
				// callback, so the select step always receives a non-null one.
				if (ctx instanceof WorkbenchWorkflowBatchSetsContext) {
					WorkbenchWorkflowBatchSetsContext wbCtx = (WorkbenchWorkflowBatchSetsContext) ctx;
					callback = wbCtx.getCallback();
				} else {
					callback = NullBatchSetCallback.NULL_INSTANCE;
				}

				return selectStep.getInputObjectBatches(callback);
			} catch (WorkflowInputObjectBatchException e) {
				throw new BatchSetException(e.getMessage(), e);
			} catch (BatchSetCancelledException e) {
				throw new BatchSetCancelledUncheckedException(e);
			}
		} else {
			return getInputObjectBatchesWhenNoSelectStep(inputElement);
		}
	}

	/**
	 * Each URL stored under the input's key becomes its own one-object batch, in stored order.
	 * Example: three URLs give three batches of one object each, and no URLs give an empty list.
	 * getOrCreate means the lookup itself never returns null parameters here.
	 */
	private List<WorkflowInputObjectBatch> getInputObjectBatchesWhenNoSelectStep(WorkflowElement inputElement) {
		// Try to get it from the algo parameters.
		AlgoParameters algoParameters = this.handle.getAlgoParametersSource().getOrCreate(inputElement);
		InputWorkflowElementInterpreter interpreter = new InputWorkflowElementInterpreter(algoParameters);

		List<ClcUrlBean> urlBeans = interpreter.inputKey.getAll();
		List<WorkflowInputObjectBatch> result = new ArrayList<>(urlBeans.size());
		for (ClcUrlBean urlBean : urlBeans) {
			WorkflowInputObject inputObject = new ClcUrlBeanAsWorkflowInputObject(urlBean);
			result.add(new SingletonWorkflowInputObjectBatch(inputObject));
		}

		return result;
	}

	@Override
	protected String getIterateColumn(WorkflowElement iterateElement) {
		return this.model.getUpstreamIterateColumn(iterateElement);
	}

	@Override
	protected WorkflowElement getPrimaryExternalBatchingInputElement() {
		// Fetches the cluster from the model on every call rather than keeping it.
		BatchUnitGraph.NodeCluster externalBatchingNodeCluster = this.model.getExternalBatchNodeCluster();

		return this.model.getPrimaryInputElement(externalBatchingNodeCluster);
	}

	@Override
	protected String getExternalBatchingColumn(WorkflowElement inputElement) {
		BatchUnitGraph.NodeCluster externalBatchingNodeCluster = this.model.getExternalBatchNodeCluster();
		List<MetadataColumnSelectionKey> columnSelectionKeys = this.model.getColumnSelectionKeys(externalBatchingNodeCluster);

		// Returns the selected column of the first key that belongs to the input, so key order
		// decides when several match; an input with no key throws IllegalStateException.
		for (MetadataColumnSelectionKey columnSelectionKey : columnSelectionKeys) {
			if (columnSelectionKey.isForInputElement(inputElement)) {
				return this.model.getSelectedColumn(columnSelectionKey);
			}
		}

		throw new IllegalStateException("No column selection for " + inputElement.getName());
	}

	private InputElementBatching getInputElementBatching(WorkflowElement inputElement) {
		return this.model.getInputElementBatching(inputElement);
	}

	private InputElementBatching getInputElementBatchingOrFail(WorkflowElement inputElement) {
		InputElementBatching inputElementBatching = getInputElementBatching(inputElement);
		if (inputElementBatching == null) {
			throw new IllegalStateException("No input element batching for " + inputElement.getName());
		}

		return inputElementBatching;
	}

	/**
	 * Exposes only the URL's name; getType throws, so these objects may only reach code that never
	 * asks for a type.
	 */
	private static class ClcUrlBeanAsWorkflowInputObject implements WorkflowInputObject {
		private final ClcUrlBean urlBean;

		public ClcUrlBeanAsWorkflowInputObject(ClcUrlBean urlBean) {
			this.urlBean = urlBean;
		}

		@Override
		public String getName() {
			return this.urlBean.getName();
		}

		@Override
		public WorkflowInputObjectType getType() {
			throw new UnsupportedOperationException("Did not expect this to be called");
		}
	}
}
