/*
 * Holds the state that the batch configuration steps share: the workflow, its relevant iterate
 * units and distribute definitions, the batchable steps, the parameter and input sources, and
 * workbench access. The decider setters keep nothing; they forward to consumer callbacks supplied
 * at construction, so the owner receives whatever the branch step picks. Batch metadata is read
 * through a delegating wrapper, whose target is swapped by useBatchMetadatas. The batch queries
 * scan batchableSteps on each call, so they follow the steps' current state. configurationMode is
 * the only field that can be changed after construction.
 */
package com.zalvevio.progene.workflow.execution.batch;

import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.execution.AlgoLookup;
import com.zalvevio.api.free.actions.framework.execution.ExecutionLocalAccessor;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.base.workflow.WorkbenchAlgoLookup;
import com.zalvevio.api.progene.workflow.WorkbenchWorkflowAlgoProvider;
import com.zalvevio.progene.base.workflow.control.distribute.CollectDefinition;
import com.zalvevio.progene.base.workflow.control.distribute.CollectDefinitions;
import com.zalvevio.progene.base.workflow.control.iterateunit.IterateUnitsDefinition;
import com.zalvevio.progene.base.workflow.control.iterateunit.IterateUnitsDefinitions;
import com.zalvevio.progene.workflow.execution.SharedAlgoParametersSource;
import com.zalvevio.progene.workflow.execution.WorkflowInputSelectStep;
import com.zalvevio.progene.workflow.execution.batch.batchable.BatchableWorkflowStep;
import com.zalvevio.progene.workflow.execution.batch.element.BatchableElementAsserts;
import com.zalvevio.progene.workflow.execution.batch.element.BatchableWorkflowElementConfigurationStepModel;
import com.zalvevio.progene.workflow.execution.batch.iterate.RewriteByInputOrganizationDecider;
import com.zalvevio.progene.workflow.execution.batch.upstream.UpstreamBatchConfigurationSourceHolder;
import com.zalvevio.progene.workflow.execution.control.distribute.DistributeIterateLookupProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The state needed for batch configuration
 */
public class BatchConfigurationHandle {

	public interface WorkflowBatchDeciderConsumer {

		void accept(WorkflowBatchDecider wfBatchDecider);
	}

	public interface RewriteByInputOrganizationDeciderConsumer {

		void accept(RewriteByInputOrganizationDecider decider);
	}

	/**
	 * Queried on each isRemote() call rather than read once.
	 */
	public interface RemoteDecider {

		boolean isRemote();
	}

	public BatchConfigurationHandle(
			Workflow workflow, Iterable<? extends BatchableWorkflowStep> batchableSteps,
			SharedAlgoParametersSource algoParametersSource, WorkflowInputObjectsSource workflowInputObjectsSource,
			UpstreamBatchConfigurationSourceHolder upstreamBatchConfigurationSourceHolder,
			WorkflowBatchDeciderConsumer workflowBatchDeciderConsumer,
			RewriteByInputOrganizationDeciderConsumer rewriteByInputOrganizationDeciderConsumer,
			RemoteDecider remoteDecider,
			WorkbenchManager manager, ExecutionLocalAccessor accessor,
			DistributeIterateLookupProvider distributeIterateLookupProvider,
			DelegatingBatchMetadatas delegatingBatchMetadatas
	) {
		this.workflow = workflow;
		this.manager = manager;
		this.accessor = accessor;
		// Iterate units and distribute definitions are worked out once here, not on each getter
		// call.
		iterateUnitDefinitions = IterateUnitsDefinitions.getRelevantIterateUnits(workflow);
		this.batchableSteps = batchableSteps;
		this.algoParametersSource = algoParametersSource;
		this.workflowInputObjectsSource = workflowInputObjectsSource;
		this.upstreamBatchConfigurationSourceHolder = upstreamBatchConfigurationSourceHolder;
		this.workflowBatchDeciderConsumer = workflowBatchDeciderConsumer;
		this.rewriteByInputOrganizationDeciderConsumer = rewriteByInputOrganizationDeciderConsumer;
		this.remoteDecider = remoteDecider;
		distributeDefinitions = CollectDefinitions.getDistributeDefinitions(workflow);
		this.distributeIterateLookupProvider = distributeIterateLookupProvider;
		this.delegatingBatchMetadatas = delegatingBatchMetadatas;
	}

	public Workflow getWorkflow() {
		return workflow;
	}

	public List<IterateUnitsDefinition> getIterateUnitDefinitions() {
		return iterateUnitDefinitions;
	}

	/**
	 * Builds a new list on each call, keeping only input select steps in batchableSteps order. The
	 * list is empty if there are none.
	 */
	public Collection<? extends WorkflowInputSelectStep> getWorkflowInputSelectSteps() {
		Collection<WorkflowInputSelectStep> result = new ArrayList<WorkflowInputSelectStep>();
		for (BatchableWorkflowStep batchableStep : batchableSteps) {
			if (batchableStep instanceof WorkflowInputSelectStep) {
				WorkflowInputSelectStep inputSelectStep = (WorkflowInputSelectStep) batchableStep;
				result.add(inputSelectStep);
			}
		}
		return result;
	}

	/**
	 * Returns the first step whose input element equals the argument, or null if none matches. The
	 * argument must be non-null because equals is called on it.
	 */
	public WorkflowInputSelectStep getWorkflowInputSelectStepFor(WorkflowElement inputElement) {
		for (BatchableWorkflowStep batchableStep : batchableSteps) {
			if (batchableStep instanceof WorkflowInputSelectStep) {
				WorkflowInputSelectStep inputSelectStep = (WorkflowInputSelectStep)batchableStep;
				if (inputElement.equals(inputSelectStep.getInputElement())) {
					return inputSelectStep;
				}
			}
		}
		return null;
	}

	public SharedAlgoParametersSource getAlgoParametersSource() {
		return algoParametersSource;
	}

	public WorkflowInputObjectsSource getWorkflowInputObjectsSource() {
		return workflowInputObjectsSource;
	}

	public UpstreamBatchConfigurationSourceHolder getUpstreamBatchConfigurationSourceHolder() {
		return upstreamBatchConfigurationSourceHolder;
	}

	/**
	 * Nothing is stored here; the consumer passed to the constructor receives the decider.
	 */
	public void setWorkflowBatchDecider(WorkflowBatchDecider wfBatchDecider) {
		workflowBatchDeciderConsumer.accept(wfBatchDecider);
	}

	public void setRewriteByInputOrganizationDecider(RewriteByInputOrganizationDecider rewriteDecider) {
		rewriteByInputOrganizationDeciderConsumer.accept(rewriteDecider);
	}

	public boolean isRemote() {
		return remoteDecider.isRemote();
	}

	public Collection<CollectDefinition> getDistributeDefinitions() {
		return distributeDefinitions;
	}

	/**
	 * Returns the delegating wrapper itself, not its current target, so callers see later
	 * useBatchMetadatas changes.
	 */
	public BatchMetadatas getBatchMetadatas() {
		return delegatingBatchMetadatas;
	}

	public void useBatchMetadatas(BatchMetadatas batchMetadatas) {
		delegatingBatchMetadatas.setDelegate(batchMetadatas);
	}

	public DistributeIterateLookupProvider getDistributeIterateLookupProvider() {
		return distributeIterateLookupProvider;
	}

	private boolean isBatchSelectedForAnyInput() {
		for (BatchableWorkflowStep step : batchableSteps) {
			if (step instanceof WorkflowInputSelectStep
				&& ((WorkflowInputSelectStep)step).isInBatchMode()) {
				return true;
			}
		}
		return false;
	}

	public boolean isBatchSelectedForAnyElement() {
		for (BatchableWorkflowStep step : batchableSteps) {
			if (step instanceof BatchableWorkflowElementConfigurationStepModel
				&& step.isBatching()) {
				return true;
			}
		}
		return false;
	}

	private boolean hasIterateUnits() {
		return !iterateUnitDefinitions.isEmpty();
	}

	/**
	 * The assertion runs before the check. Element batching alone never makes configuration
	 * necessary.
	 */
	public boolean isBatchConfigurationNecessary() {
		BatchableElementAsserts.assertOnlyOneElementBatching();
		return isBatchOtherThanElementBatching();
	}

	public boolean isBatchOtherThanElementBatching() {
		// For example, a workflow with no iterate units and one input in batch mode gives true. A
		// workflow where only an element is batching gives false.
		return hasIterateUnits() || isBatchSelectedForAnyInput();
	}

	public boolean isBatchPreviewAvailable() {
		// A preview is also offered when only element batching is selected, even though no
		// configuration step is then needed.
		return isBatchConfigurationNecessary() || isBatchSelectedForAnyElement();
	}

	public BatchConfigurationMode getConfigurationMode() {
		return configurationMode;
	}

	public void setConfigurationMode(BatchConfigurationMode configurationMode) {
		this.configurationMode = configurationMode;
	}

	public WorkbenchManager getManager() {
		return manager;
	}

	public ExecutionLocalAccessor getAccessor() {
		return accessor;
	}

	/**
	 * A new lookup over the workbench manager is built on each call.
	 */
	public AlgoLookup getAlgoLookup() {
		return new WorkbenchAlgoLookup(new WorkbenchWorkflowAlgoProvider(manager));
	}

	/**
	 * Collects every batching element step and returns one only if there is exactly one. For
	 * example, two batching elements give null, the same result as none.
	 */
	public BatchableWorkflowElementConfigurationStepModel getBatchingWorkflowElementStepIfSingleton() {
		Collection<BatchableWorkflowElementConfigurationStepModel> candidates = new ArrayList<BatchableWorkflowElementConfigurationStepModel>();
		for (BatchableWorkflowStep step : batchableSteps) {
			if (step instanceof BatchableWorkflowElementConfigurationStepModel
				&& step.isBatching()) {
				BatchableWorkflowElementConfigurationStepModel batchableWorkflowElement = (BatchableWorkflowElementConfigurationStepModel)step;
				candidates.add(batchableWorkflowElement);
			}
		}
		if (candidates.size() == 1) {
			return candidates.iterator().next();
		}
		return null;
	}

	private final Workflow workflow;
	private final List<IterateUnitsDefinition> iterateUnitDefinitions;
	private final Iterable<? extends BatchableWorkflowStep> batchableSteps;
	private final SharedAlgoParametersSource algoParametersSource;
	private final WorkflowInputObjectsSource workflowInputObjectsSource;
	private final UpstreamBatchConfigurationSourceHolder upstreamBatchConfigurationSourceHolder;
	private final WorkflowBatchDeciderConsumer workflowBatchDeciderConsumer;
	private final RewriteByInputOrganizationDeciderConsumer rewriteByInputOrganizationDeciderConsumer;
	private final RemoteDecider remoteDecider;
	private final Collection<CollectDefinition> distributeDefinitions;
	private final DelegatingBatchMetadatas delegatingBatchMetadatas;
	private final DistributeIterateLookupProvider distributeIterateLookupProvider;
	private final WorkbenchManager manager;
	private final ExecutionLocalAccessor accessor;
	/**
	 * Stays null until setConfigurationMode is called.
	 */
	private BatchConfigurationMode configurationMode;
}
