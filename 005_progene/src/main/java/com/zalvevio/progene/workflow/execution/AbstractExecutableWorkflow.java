/*
 * Starts a configured workflow either as an externally batched run or as a direct run of a
 * possibly rewritten parameterised workflow. Subclasses supply the workflow, the workbench
 * manager, the batch decider, the input selection steps and the algo factory through the abstract
 * getters. execute asks the batch decider first. With external batching it builds a batch set and
 * hands it to the environment. Otherwise it rewrites the workflow, either by iterating over the
 * input organization or by resolving iterated inputs, and passes it with a lazy AlgoCreator to the
 * environment. Both paths report a usage event first, and start failures shown to the user end in
 * ExecutableWorkflowStartException.
 */
package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.base.algorithm.PersistenceStructureBatchSet;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.base.workflow.ParameterisedWorkflow;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.free.actions.framework.execution.ExecutionLocalAccessor;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.AlgoCreator;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;
import com.zalvevio.api.free.algorithm.WorkflowExecutionState;
import com.zalvevio.api.free.algorithm.internal.AlgoExecutionState;
import com.zalvevio.api.free.algorithm.internal.CloudFilesState;
import com.zalvevio.api.free.algorithm.internal.ExecutableWorkflow;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.base.workflow.WorkflowAlgoProvider;
import com.zalvevio.api.progene.workflow.WorkbenchWorkflowAlgoProvider;
import com.zalvevio.client.thin.model.exceptions.ServiceException;
import com.zalvevio.progene.workflow.execution.batch.WorkflowBatchDecider;
import com.zalvevio.progene.workflow.execution.batch.WorkflowBatchDeciderUserException;
import com.zalvevio.progene.workflow.execution.batch.iterate.InputOrganizationIterateHandler;
import com.zalvevio.progene.workflow.execution.batch.iterate.InputOrganizationIterateHandlerException;
import com.zalvevio.progene.workflow.execution.batch.iterate.RewriteByInputOrganizationDecider;
import com.zalvevio.progene.workflow.execution.util.WorkflowErrorUtils;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JFrame;

public abstract class AbstractExecutableWorkflow implements ExecutableWorkflow
{
	protected abstract AlgoExecutionEnvironment getSelectedAlgoExecutionEnvironment();

	protected abstract WorkflowSaveStepModel getSaveStepModel();

	protected abstract WorkflowBatchDecider getWorkflowBatchDecider();

	protected abstract Workflow getWorkflow();

	protected abstract WorkbenchManager getManager();

	protected abstract WorkflowBatchSetContextImpl.Environment createBatchSetContextEnvironment();

	protected abstract Collection<? extends WorkflowInputSelectStepModel> getInputSelectionSteps();

	protected abstract RewriteByInputOrganizationDecider getRewriteByInputOrganizationDecider();

	protected abstract Algo createAlgo(ParameterisedWorkflow workflow);

	/**
	 * Rejects every call with UnsupportedOperationException. The batched path in this class runs
	 * from execute through executeWithExternalBatching, which calls env.executeWorkflowInBatch.
	 */
	public void executeBatch(AlgoExecutionEnvironment env, PersistenceStructureBatchSet batchSet, AlgoParameters parameters, AlgoExecutionState executionState)
		throws InterruptedException, Exception
	{
		// Might this also be called if we (later) batch in another execution environment?
		throw new UnsupportedOperationException("Did not expect this to be called");
	}

	/**
	 * Delegates directly to the static GenericWorkflowAction helper and adds no check of its own
	 * on whether cloud files are needed.
	 */
	public CloudFilesState handleCloudFiles(Algo algo, OutputHandler outputHandler, Activity progressMeasurer)
		throws ServiceException, InterruptedException
	{
		/*
		 * Do we want to somehow check that cloud files handling for executable workflows are
		 * only requested if they are needed?
		 */

		return GenericWorkflowAction.workflowHandleCloudFiles(algo, outputHandler, progressMeasurer);
	}

	@Override
	public void execute(AlgoExecutionEnvironment env, List<? extends ClcObject> inputs, AlgoParameters parameters, PersistenceContainer destination, AlgoExecutionState executionState)
		throws InterruptedException, AlgoAction.ExecutableWorkflowStartException, Exception
	{
		// The decider is consulted before anything else, so in external batching mode the
		// non-batch usage report and all input rewriting below are skipped.
		WorkflowBatchDecider workflowBatchDecider = getWorkflowBatchDecider();
		if (workflowBatchDecider.isExternalBatching()) {
			/*
			 * The batch set is created by the batch decider and the execution environment
			 * runs the workflow for it.
			 */
			executeWithExternalBatching(env, destination, executionState);
			return;
		}

		// Reports the workflow with batchMode false; the external batching path sends the same
		// report with true.
		sendUsageInformation(env.getName(), false);

		Collection<? extends WorkflowInputSelectStepModel> multiConfigurableInputsSelectSteps = getInputSelectionSteps();
		RewriteByInputOrganizationDecider rewriteByInputOrganizationDecider = getRewriteByInputOrganizationDecider();
		ParameterisedWorkflow pmWorkflow;
		// The object returned by get() must be a ParameterisedWorkflow; any other type fails here
		// with ClassCastException.
		pmWorkflow = (ParameterisedWorkflow)get();

		/*
		 * Attempt to run iterated instances of the workflow:
		 */
		if (rewriteByInputOrganizationDecider.isSimpleIterate()) {
			InputOrganizationIterateHandler inputOrganizationIterateHandler = new InputOrganizationIterateHandler(rewriteByInputOrganizationDecider);
			ParameterisedWorkflow rewrittenPmWorkflow;
			try {
				// A rewrite failure is shown to the user as an end-user error dialog on the
				// current main frame. It is then converted to ExecutableWorkflowStartException so
				// the caller knows the start was aborted.
				rewrittenPmWorkflow = inputOrganizationIterateHandler.rewriteByInputOrganization(pmWorkflow);
			} catch (InputOrganizationIterateHandlerException e) {
				String title= "Failed to start workflow";
				String message= "The workflow cannot be started. Please revisit the selections.";
				JFrame frame = getManager().getCurrentMainFrame();
				ClcMessages.showEndUserError(frame, title, message, e, null);
				throw new AlgoAction.ExecutableWorkflowStartException();
			}
			// This is a reference comparison: only a new workflow object counts as a rewrite. If
			// the handler returns the same instance, control falls through to the
			// ResolveIteratedInputHandler path as if simple iteration were off.
			if (rewrittenPmWorkflow != pmWorkflow) {
				// In the rewritten case the inputs are expected to be carried per input element by
				// the workflow itself, so a non-empty inputs list is rejected.
				if (!inputs.isEmpty())
					throw new UnsupportedOperationException("Expected inputs to always be empty - it should be given per input element");
				/*
				 * We use algoCreator lambda to lazily create the Algo instance.
				 */
				AlgoCreator algoCreator = ()->createAlgo(rewrittenPmWorkflow);
				execute(env, rewrittenPmWorkflow, algoCreator, inputs, parameters, destination, executionState);
				return;
			}
		}

		ResolveIteratedInputHandler recurOnFoldersHandler = new ResolveIteratedInputHandler(multiConfigurableInputsSelectSteps);
		// The fallback path always resolves iterated inputs against the input selection steps,
		// whether or not the simple-iterate check was tried.
		ParameterisedWorkflow rewrittenPmWorkflow = recurOnFoldersHandler.resolveInput(pmWorkflow);
		// The lambda captures the resolved workflow, and createAlgo runs only when the environment
		// invokes the creator.
		AlgoCreator algoCreator = ()->createAlgo(rewrittenPmWorkflow);
		execute(env, rewrittenPmWorkflow, algoCreator, inputs, parameters, destination, executionState);
	}

	@Override
	public void populateExecutionStateBuilder(AlgoExecutionState.Builder executionStateBuilder)
	{
		// Uses a nested builder cycle of begin, populate and finish. The finished
		// WorkflowExecutionState is stored on the outer builder, and subclasses add fields by
		// overriding populateWorkflowExecutionStateBuilder.
		WorkflowExecutionState.Builder wfExecutionStateBuilder = WorkflowExecutionState.begin();
		populateWorkflowExecutionStateBuilder(wfExecutionStateBuilder);
		WorkflowExecutionState workflowExecutionState = wfExecutionStateBuilder.finish();
		executionStateBuilder.workflowExecutionState(workflowExecutionState);
	}

	protected void populateWorkflowExecutionStateBuilder(WorkflowExecutionState.Builder wfExecutionStateBuilder)
	{
		/*
		 * Only when an execution environment is selected and supports it, the result metadata
		 * creation is specified explicitly.
		 */
		AlgoExecutionEnvironment exeEnv = getSelectedAlgoExecutionEnvironment();
		// If no environment is selected, or it lacks support for the selection,
		// generateResultMetadata is never called and the builder keeps its own default.
		if (exeEnv != null && exeEnv.isSupportCreateResultMetadataSelection()) {
			WorkflowSaveStepModel saveStepModel = getSaveStepModel();
			boolean makeResultMetadata = saveStepModel.isMakeResultMetadata();
			wfExecutionStateBuilder.generateResultMetadata(makeResultMetadata);
		}
	}

	/**
	 * Builds a batch-set context from the subclass environment, the destination and the
	 * execution-local accessor. It asks the decider for a batch set and hands that set to the
	 * environment.
	 */
	private void executeWithExternalBatching(AlgoExecutionEnvironment env, PersistenceContainer destination, AlgoExecutionState executionState)
		throws InterruptedException, Exception
	{
		final WorkbenchManager manager = getManager();
		ExecutionLocalAccessor accessor = executionState.getAccessor();
		final WorkflowBatchSetContextImpl.Environment ctxEnv = createBatchSetContextEnvironment();
		WorkflowBatchSetContextImpl ctx = new WorkflowBatchSetContextImpl(ctxEnv, destination, accessor);

		// Usage is reported before the batch set is created, so a start that aborts below has
		// already been counted.
		sendUsageInformation(env.getName(), true);

		WorkflowBatchDecider workflowBatchDecider = getWorkflowBatchDecider();
		AlgoExecutionEnvironment.WorkflowBatchSet batchSet;
		try {
			batchSet = workflowBatchDecider.createBatchSet(ctx);
		} catch (WorkflowInputSelectStepModel.StayInWizardWorkflowBatchDeciderException e) {
			// A request to stay in the wizard aborts the start without showing any message here.
			throw new AlgoAction.ExecutableWorkflowStartException();
		} catch (WorkflowBatchDeciderUserException e) {
			JFrame frame = manager.getCurrentMainFrame();
			List<String> messages = e.getMessages();
			// The decider's messages are joined into one text and shown in an error dialog titled
			// "Error Defining Batches" before the start is aborted.
			String msg = WorkflowErrorUtils.joinMessages(messages);
			ClcMessages.showError(frame, "Error Defining Batches", msg);
			throw new AlgoAction.ExecutableWorkflowStartException();
		}
		env.executeWorkflowInBatch(manager, batchSet, executionState);
	}

	/**
	 * Runs the workflow once into destination. With ApplicationContext.DEBUGMODE on and the system
	 * property run.workflow.repeat set, it first asks for a repeat count.
	 */
	private void execute(AlgoExecutionEnvironment env, ParameterisedWorkflow rewrittenPmWorkflow, AlgoCreator algoCreator, List<? extends ClcObject> inputs, AlgoParameters parameters, PersistenceContainer destination, AlgoExecutionState executionState)
		throws InterruptedException, Exception
	{
		final WorkbenchManager manager = getManager();
		if (ApplicationContext.DEBUGMODE && System.getProperty("run.workflow.repeat") != null) {
			JFrame frame = manager.getCurrentMainFrame();
			String repeatCountString = ClcMessages.showInputDialog(
					frame,
					"Input how many times to repeat the execution",
					"Repeat execution", new String[] { "1" });
			// Non-numeric input makes Integer.parseInt throw NumberFormatException, which
			// propagates out of execute.
			int repeatCount = Integer.parseInt(repeatCountString);
			// Example: a count of 3 creates sub-containers "repeat-1", "repeat-2" and "repeat-3"
			// and runs once into each, all sharing the same algoCreator and executionState. A
			// count of 1 falls through to a single run into destination. A count of 0 or below
			// runs the loop zero times and returns without executing.
			if (repeatCount != 1) {
				for (int i = 0; i < repeatCount; i++) {
					PersistenceContainer subDestination = destination.createContainerBefore("repeat-" + (i+1), null, null);
					env.executeWorkflow(manager, rewrittenPmWorkflow, algoCreator, inputs, parameters, subDestination, executionState);
				}
				return;
			}
		}
		env.executeWorkflow(manager, rewrittenPmWorkflow, algoCreator, inputs, parameters, destination, executionState);
	}

	/**
	 * Resolves an algo for each workflow element through WorkbenchWorkflowAlgoProvider and drops
	 * elements for which no algo is found. The resulting list goes to the manager's usage
	 * collector together with the batch flag and the environment name.
	 */
	private void sendUsageInformation(String executionEnv, boolean batchMode)
	{
		WorkbenchManager manager = getManager();
		WorkflowAlgoProvider algoProvider = new WorkbenchWorkflowAlgoProvider(manager);
		Workflow workflow = getWorkflow();
		// raw cast of the collected algos of the workflow elements
		@SuppressWarnings({ "unchecked", "rawtypes" })
		List<Algo> algos = (List)workflow.getWorkflowElements().stream()
			.map(e->algoProvider.getAlgo(e))
			.filter(a->a != null)
			.collect(Collectors.toList());
		// The list holds only non-null algos, so it can be shorter than the workflow's element
		// list.
		manager.getUsageInformationCollector().workflowScheduled(workflow, algos, batchMode, executionEnv);
	}

}
