/*
 * Gives a workflow batch decider what it needs to split a workflow run into batches: the object
 * batches for an input, the algorithm to run for each batch, copies of the configured parameters,
 * and where each batch's results go. Most of this state comes from the injected Environment, while
 * the destination given at construction decides whether a shared result-metadata builder exists.
 * When the save action is save-in-input-folder, getObjectBatches must run before getDestination,
 * because only getObjectBatches records the batches that the lookup needs. Call finish after the
 * batches have run; getCombinedMetadataTable then returns the table the callback saved, if any.
 */
package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.math.misc.Source;
import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.base.workflow.ParameterisedWorkflow;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.execution.WorkflowExecutionListener;
import com.zalvevio.api.clc.base.workflow.metadata.NullWorkflowResultMetadataBuilder;
import com.zalvevio.api.clc.base.workflow.metadata.WorkflowResultMetadataBuilder;
import com.zalvevio.api.clc.base.workflow.metadata.WorkflowResultMetadataBuilderProvider;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.free.actions.framework.execution.ExecutionLocalAccessor;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;
import com.zalvevio.api.free.algorithm.batchset.BatchSetCancelledException;
import com.zalvevio.api.free.algorithm.batchset.NullBatchSetCallback;
import com.zalvevio.api.free.algorithm.batchset.UnexpectedBatchSetCancelledException;
import com.zalvevio.api.free.algorithm.wizard.AlgoSaveWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.base.workflow.GenericWorkflowAlgo;
import com.zalvevio.api.progene.base.workflow.WorkbenchResultMetadataBuilderCallbackBase;
import com.zalvevio.api.progene.workflow.WorkflowAlgoFacade;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObjectBatch;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObjectBatchException;
import com.zalvevio.progene.workflow.execution.batch.BatchDefinition;
import com.zalvevio.progene.workflow.execution.batch.ExternalMetadataSupport;
import com.zalvevio.progene.workflow.execution.batch.WorkflowBatchDecider;
import com.zalvevio.progene.workflow.execution.batch.WorkflowBatchDeciderException;
import com.zalvevio.progene.workflow.execution.batch.WorkflowBatchDeciderUserException;

import java.util.List;
import java.util.Map;

public class WorkflowBatchSetContextImpl implements WorkflowBatchDecider.WorkflowBatchSetContext {

	/**
	 * The accessor argument is not stored. With a null destination, no callback or shared builder
	 * is created, so createAlgo never installs a shared builder and getCombinedMetadataTable
	 * returns null.
	 */
	public WorkflowBatchSetContextImpl( Environment environment, PersistenceContainer destination,
			ExecutionLocalAccessor accessor ) {
		this.environment = environment;
		this.destination = destination;
		if ( destination != null ) {
			this.callback = new WorkbenchBatchResultMetadataBuilderCallback( destination );
			this.sharedResultMetadataBuilder = WorkflowResultMetadataBuilderProvider.newBuilder( callback );
		} else {
			callback = null;
			sharedResultMetadataBuilder = null;
		}
	}

	/**
	 * The save step model is fetched again on each call that needs it and is not cached here.
	 */
	public interface Environment {
		WorkbenchManager getManager();

		Workflow getWorkflow();

		WorkflowInputSelectStepModel findForInput( WorkflowElement inputElement );

		WorkflowSaveStepModel getSaveStepModel();

		WorkflowBatchDecider getWorkflowBatchDecider();

		List<? extends WorkflowExecutionListener> getWorkflowExecutionListeners();

		Map<String, WorkflowElementBeanParameterInternal> getUniqueIdToParameters();
	}

	private final Environment environment;
	private final PersistenceContainer destination;

	private final WorkbenchBatchResultMetadataBuilderCallback callback;
	private final WorkflowResultMetadataBuilder sharedResultMetadataBuilder;

	/**
	 * Built on the first call to getWorkflowSupportingExternallySetMetadata and reused afterwards.
	 */
	private Workflow workflowSupportingExternallySetMetadata;

	/**
	 * Set only by getObjectBatches, and only when the decider uses simple external batching;
	 * getDestination indexes it by batch index. If several inputs are queried, it holds the
	 * batches of the last one.
	 */
	private List<? extends WorkflowInputObjectBatch> simpleBatches = null;

	@Override
	public List<? extends WorkflowInputObjectBatch> getObjectBatches( WorkflowElement inputElement )
			throws WorkflowBatchDeciderException {

		WorkflowInputSelectStepModel forInput = environment.findForInput( inputElement );

		WorkflowBatchDecider workflowBatchDecider = environment.getWorkflowBatchDecider();
		List<? extends WorkflowInputObjectBatch> inputObjectBatches;
		try {
			// Passes the null callback, so no progress or cancel handling happens here. A
			// cancellation is rethrown as unexpected, and a batch-building failure becomes a user
			// exception that keeps the original message.
			inputObjectBatches = forInput.getInputObjectBatches( NullBatchSetCallback.NULL_INSTANCE );
		} catch ( WorkflowInputObjectBatchException e ) {
			throw new WorkflowBatchDeciderUserException( e.getMessage(), e );
		} catch ( BatchSetCancelledException e ) {
			throw new UnexpectedBatchSetCancelledException( e );
		}

		if ( workflowBatchDecider.isSimpleExternalBatching() ) {
			simpleBatches = inputObjectBatches;
		}

		return inputObjectBatches;
	}

	@Override
	public PersistenceContainer getBatchSetDestination() {
		return destination;
	}

	@Override
	public Algo createAlgo( ParameterisedWorkflow pmWorkflow, AlgoExecutionEnvironment.WorkflowBatch batch ) {

		// Each batch gets its own source for the parent of its intermediate locations.
		Source<PersistenceStructure[]> ilParentSource = new WorkflowBatchIntermediateLocationParentSource( batch );

		Workflow wf = pmWorkflow.getWorkflow();

		GenericWorkflowAlgo algo = WorkflowAlgoFacade.createWorkflowAlgo( environment.getManager(), pmWorkflow, wf,
				ilParentSource, environment.getWorkflowExecutionListeners() );

		WorkflowSaveStepModel saveStepModel = environment.getSaveStepModel();

		// If the user turned result metadata off, the null builder suppresses it. Otherwise, when
		// a destination exists, every batch's algo shares one builder, so all metadata ends up in
		// one combined table. With neither condition, the algo's builder is left as created.
		if ( !saveStepModel.isMakeResultMetadata() ) {
			algo.overrideWorkflowResultMetadataBuilder( NullWorkflowResultMetadataBuilder.NULL_INSTANCE );
		} else if ( sharedResultMetadataBuilder != null ) {
			algo.overrideWorkflowResultMetadataBuilder( sharedResultMetadataBuilder );
		}

		return algo;
	}

	@Override
	public Map<String, WorkflowElementBeanParameterInternal> createCopiedConfiguredParameters() {
		Map<String, WorkflowElementBeanParameterInternal> parameterMap = environment.getUniqueIdToParameters();
		// A deep copy lets each batch change its parameters without touching other batches or the
		// environment's map.
		return WorkflowExecutionWizardTools.createDeepCopyOfParameters( parameterMap );
	}

	public Workflow getWorkflow() {
		return environment.getWorkflow();
	}

	public Workflow getWorkflowSupportingExternallySetMetadata() {
		if ( workflowSupportingExternallySetMetadata == null ) {
			workflowSupportingExternallySetMetadata = ExternalMetadataSupport
					.withSupportForExternalMetadata( environment.getWorkflow() );
		}
		return workflowSupportingExternallySetMetadata;
	}

	public PersistenceContainer getDestination( BatchDefinition batchDefinition, String baseName ) {
		WorkflowSaveStepModel saveStepModel = environment.getSaveStepModel();

		AlgoSaveWizardStepModel.SaveAction saveAction = saveStepModel.getSaveAction();

		// The result lands beside the input: for batch index 2, the third recorded input batch is
		// taken and its container is returned. This throws if simple batches were never recorded
		// or if that batch was not selected from persistence.
		if ( AlgoSaveWizardStepModel.SaveAction.SAVE_INPUT_FOLDER == saveAction ) {
			if ( simpleBatches == null ) {
				throw new IllegalStateException(
						"Simple batches has not been set. Did not expect save-in-input-folder to be available when not doing simple batches." );
			}

			WorkflowInputObjectBatch objectBatch = simpleBatches.get( batchDefinition.getBatchIndex() );

			if ( objectBatch instanceof PersistenceWorkflowInputObjectBatch ) {
				PersistenceWorkflowInputObjectBatch cast = (PersistenceWorkflowInputObjectBatch) objectBatch;
				return cast.getContainer();
			}

			throw new IllegalStateException(
					"Did not expect save-in-input-folder to be available unless input is selected from persistence" );

		} else if ( saveStepModel.useSeparateFolders() && destination != null ) {
			// Creates a per-batch folder named from baseName under the destination; a null
			// destination skips this branch and is returned as is.
			return AlgoAction.createBatchDestination( destination, baseName );
		} else {
			return destination;
		}
	}

	public String getExportSubDirectoryName( BatchDefinition batchDefinition, String baseName ) {
		WorkflowSaveStepModel saveStepModel = environment.getSaveStepModel();
		// A null return means exports are written without a per-batch subdirectory.
		if ( saveStepModel.useSeparateFoldersInExports() ) {
			return AlgoAction.getBatchDestinationName( baseName );
		} else {
			return null;
		}
	}

	public MetadataTableObject getCombinedMetadataTable() {
		// Also null until the callback has saved a table.
		if ( callback == null )
			return null;

		return callback.getMetadataTableObject();
	}

	/**
	 * Only has an effect when a destination was given, since only then does the shared builder
	 * exist.
	 */
	public void finish() {
		if ( sharedResultMetadataBuilder != null ) {
			sharedResultMetadataBuilder.finish();
		}
	}

	/**
	 * Saves the combined metadata table into the batch set destination and keeps a reference so
	 * the context can hand it out later.
	 */
	private static class WorkbenchBatchResultMetadataBuilderCallback extends
			WorkbenchResultMetadataBuilderCallbackBase {

		private final PersistenceContainer destination;
		private MetadataTableObject metadataTableObject;

		public WorkbenchBatchResultMetadataBuilderCallback( PersistenceContainer destination ) {
			this.destination = destination;
		}

		public MetadataTableObject getMetadataTableObject() {
			return metadataTableObject;
		}

		protected void doSaveNewMetadataTable( MetadataTableObject metadataTableObject ) throws Exception {
			// The table is inserted first and only then recorded, so if the insert throws, the
			// field keeps its previous value.
			destination.insertBefore( metadataTableObject, null, null );
			this.metadataTableObject = metadataTableObject;
		}

	}

}
