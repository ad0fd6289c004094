/*
 * Builds batch previews for a whole-workflow run. init looks up the batch configuration step,
 * which must exist, and the distribute step from the wizard history. createBatchOverviews then
 * asks that step's batch set provider for one overview per leaf iterate element of the batch unit
 * graph, or for a single external-batching overview when there is none. The two nested suppliers
 * tie the provider either to one control element or to external batching, so the base class can
 * request batch sets per context. init must run first, because every later method reads
 * batchConfigurationStepModel.
 */
package com.zalvevio.progene.workflow.execution.batch.preview;

import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.free.algorithm.batchset.BatchSetCallback;
import com.zalvevio.api.free.algorithm.batchset.BatchSetCancelledException;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.progene.base.workflow.control.batchset.IterateBatchSet;
import com.zalvevio.progene.base.workflow.control.batchset.WorkflowBatchSetProvider;
import com.zalvevio.progene.base.workflow.control.batchset.WorkflowBatchSetsContext;
import com.zalvevio.progene.workflow.execution.WorkflowWizardStepModelLookup;
import com.zalvevio.progene.workflow.execution.batch.BatchConfigurationStepModel;
import com.zalvevio.progene.workflow.execution.batch.BatchUnitGraph;
import com.zalvevio.progene.workflow.execution.control.distribute.DistributeStepModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Preview step for whole-workflow batched runs.
 */
public class WorkflowBatchPreviewStepModel extends AbstractBatchPreviewStepModel {

	/**
	 * Context name passed with every overview this step creates, for both iterate-based and
	 * external batching.
	 */
	public static final String WORKFLOW_CONTEXT = "workflow";

	private final WorkflowWizardStepModelLookup stepModelLookup;

	protected BatchConfigurationStepModel batchConfigurationStepModel;

	public WorkflowBatchPreviewStepModel(WorkflowWizardStepModelLookup stepModelLookup, ClcWizardStepModel next) {
		super(next);
		this.stepModelLookup = stepModelLookup;
	}

	@Override
	public void init() {
		super.init();

		final ClcWizardModel wizardModel = getModel();
		// The batch configuration step is mandatory and its absence fails init, while the
		// distribute step result is assigned without any check.
		this.batchConfigurationStepModel = stepModelLookup.findStepModel(wizardModel, BatchConfigurationStepModel.class);
		if (batchConfigurationStepModel == null) {
			throw new IllegalStateException("No batch configuration step in history");
		}
		this.distributeStepModel = stepModelLookup.findStepModel(wizardModel, DistributeStepModel.class);
	}

	/**
	 * Returns the control elements of all iterate nodes that have no outgoing
	 * edges in the batch unit graph.
	 */
	private Collection<WorkflowElement> getLeafIterateElements() {
		BatchUnitGraph batchUnitGraph = batchConfigurationStepModel.getBatchUnitGraph();
		// A node is a non-leaf when it is the source of at least one edge; with edges A->B and
		// B->C, only C can be a leaf.
		Set<BatchUnitGraph.Node> nonLeafs = new HashSet<>();
		Collection<BatchUnitGraph.Edge> edges = batchUnitGraph.getEdges();
		for (BatchUnitGraph.Edge edge : edges) {
			nonLeafs.add(edge.getFrom());
		}
		// LinkedHashSet keeps the graph's node order and drops a control element that several leaf
		// nodes share, so each element yields one overview.
		Set<WorkflowElement> controlElements = new LinkedHashSet<>();
		Collection<BatchUnitGraph.Node> nodes = batchUnitGraph.getNodes();
		for (BatchUnitGraph.Node node : nodes) {
			if (node instanceof BatchUnitGraph.IterateNode) {
				if (!nonLeafs.contains(node)) {
					controlElements.add(((BatchUnitGraph.IterateNode) node).getControlElement());
				}
			}
		}
		return controlElements;
	}

	@Override
	public java.util.List<BatchOverview> createBatchOverviews(BatchSetCallback callback) throws BatchSetCancelledException {
		final WorkflowBatchSetProvider workflowBatchSets = batchConfigurationStepModel.getWorkflowBatchSets();
		// Find all leaf iterate elements
		Collection<WorkflowElement> leafElements = getLeafIterateElements();
		// Without leaf iterate nodes, batching falls back to the provider's external batch set
		// under one fixed title.
		if (!leafElements.isEmpty()) { // Workflow has iterate elements
			List<BatchOverview> res = new ArrayList<>(leafElements.size());
			for (WorkflowElement controlElement : leafElements) {
				// The control element's name becomes the overview title, and the supplier binds
				// the shared provider to that element.
				BatchOverview batchOverview = getBatchOverview(controlElement.getName(), WORKFLOW_CONTEXT,
						new WorkflowIterateBatchSetSupplier(workflowBatchSets, controlElement), callback);
				res.add(batchOverview);
			}
			return res;
		} else { // Use external
			BatchOverview batchOverview = getBatchOverview("Workflow-level batching", WORKFLOW_CONTEXT, new WorkflowExternalBatchSetSupplier(workflowBatchSets), callback);
			return Collections.singletonList(batchOverview);
		}
	}

	@Override
	protected void resetBatchOverview() {
		super.resetBatchOverview();
		WorkflowBatchSetProvider workflowBatchSets = batchConfigurationStepModel.getWorkflowBatchSets();
		// Resets the shared provider as well, so the next createBatchOverviews call does not start
		// from the provider's earlier state.
		workflowBatchSets.reset();
	}

	private static class WorkflowIterateBatchSetSupplier implements IterateBatchSetSupplier {

		private final WorkflowBatchSetProvider workflowBatchSets;

		private final WorkflowElement controlElement;

		public WorkflowIterateBatchSetSupplier(WorkflowBatchSetProvider workflowBatchSets, WorkflowElement controlElement) {
			this.workflowBatchSets = workflowBatchSets;
			this.controlElement = controlElement;
		}

		@Override
		public IterateBatchSet getIterateBatchSet(WorkflowBatchSetsContext ctx) {
			// Delegates per context to the provider for this element's iterate batch set.
			return workflowBatchSets.getIterateBatchSet(controlElement, ctx);
		}

	}

	private static class WorkflowExternalBatchSetSupplier implements IterateBatchSetSupplier {

		private final WorkflowBatchSetProvider workflowBatchSets;

		public WorkflowExternalBatchSetSupplier(WorkflowBatchSetProvider workflowBatchSets) {
			this.workflowBatchSets = workflowBatchSets;
		}

		@Override
		public IterateBatchSet getIterateBatchSet(WorkflowBatchSetsContext ctx) {
			// Ignores any control element and returns the provider's external batch set for the
			// context.
			return workflowBatchSets.getExternalBatchSet(ctx);
		}

	}

}
