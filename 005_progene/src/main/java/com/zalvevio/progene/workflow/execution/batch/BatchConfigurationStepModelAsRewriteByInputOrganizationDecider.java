/*
 * Answers the rewrite-by-input-organization question from the configuration step's current state.
 * A configuration counts as a simple iterate only in SIMPLE mode, with exactly one top-level group
 * holding exactly one iterate node over exactly one input element. getInputElement repeats the
 * structural checks but throws instead of returning false, and it does not check the mode, so
 * callers should call isSimpleIterate first. getInputObjectBatchesForInputElement then fetches
 * that element's batches from its input select step.
 */
package com.zalvevio.progene.workflow.execution.batch;

import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.free.algorithm.batchset.BatchSetCancelledException;
import com.zalvevio.api.free.algorithm.batchset.NullBatchSetCallback;
import com.zalvevio.api.free.algorithm.batchset.UnexpectedBatchSetCancelledException;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObjectBatch;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObjectBatchException;
import com.zalvevio.progene.workflow.execution.WorkflowInputSelectStep;
import com.zalvevio.progene.workflow.execution.batch.BatchUnitGraph.IterateNode;
import com.zalvevio.progene.workflow.execution.batch.BatchUnitGraph.Node;
import com.zalvevio.progene.workflow.execution.batch.BatchUnitGraph.NodeClusterGroup;
import com.zalvevio.progene.workflow.execution.batch.iterate.RewriteByInputOrganizationDecider;

import java.util.List;

class BatchConfigurationStepModelAsRewriteByInputOrganizationDecider implements RewriteByInputOrganizationDecider {

	public BatchConfigurationStepModelAsRewriteByInputOrganizationDecider(
			BatchConfigurationHandle handle,
			BatchConfigurationStepModel model) {
		this.handle = handle;
		this.model = model;
	}

	@Override
	public boolean isSimpleIterate() {
		BatchConfigurationMode configurationMode = model.getConfigurationMode();
		// Each check returns false at its first failure. For example, UPSTREAM mode, or a group
		// with two nodes, is not a simple iterate.
		if (BatchConfigurationMode.SIMPLE != configurationMode) {
			return false;
		}
		List<NodeClusterGroup> topLevelGroups = model.getTopLevelGroups();
		if (topLevelGroups.size() != 1) {
			return false;
		}
		NodeClusterGroup topLevelGroup = topLevelGroups.get(0);
		List<Node> nodes = topLevelGroup.getNodes();
		if (nodes.size() != 1) {
			return false;
		}
		Node node = nodes.get(0);
		if (!(node instanceof IterateNode)) {
			return false;
		}
		List<WorkflowElement> inputElements = node.getInputElements();
		if (inputElements.size() != 1) {
			return false;
		}
		return true;
	}

	@Override
	public WorkflowElement getInputElement() {
		// These checks mirror isSimpleIterate, apart from the mode, and throw when the structure
		// has not exactly one of each level.
		List<NodeClusterGroup> topLevelGroups = model.getTopLevelGroups();
		if (topLevelGroups.size() != 1) {
			throw new UnsupportedOperationException("Not exactly one top-level group - then this should not be called");
		}
		NodeClusterGroup topLevelGroup = topLevelGroups.get(0);
		List<Node> nodes = topLevelGroup.getNodes();
		if (nodes.size() != 1) {
			throw new UnsupportedOperationException("Not exactly one node - then this should not be called");
		}
		Node node = nodes.get(0);
		if (!(node instanceof IterateNode)) {
			throw new UnsupportedOperationException("Not exactly one iterate node - then this should not be called");
		}
		List<WorkflowElement> inputElements = node.getInputElements();
		if (inputElements.size() != 1) {
			throw new UnsupportedOperationException("Not exactly one input elmeent, then this should not be called");
		}
		return inputElements.get(0);
	}

	@Override
	public List<? extends WorkflowInputObjectBatch> getInputObjectBatchesForInputElement() throws WorkflowInputObjectBatchException {
		WorkflowElement inputElement = getInputElement();
		WorkflowInputSelectStep inputSelectStep = handle.getWorkflowInputSelectStepFor(inputElement);
		try {
			// The null callback is used here, and a cancellation is rethrown as
			// UnexpectedBatchSetCancelledException rather than as the checked cancellation.
			return inputSelectStep.getInputObjectBatches(NullBatchSetCallback.NULL_INSTANCE);
		} catch (BatchSetCancelledException e) {
			throw new UnexpectedBatchSetCancelledException(e);
		}
	}

	private final BatchConfigurationHandle handle;
	private final BatchConfigurationStepModel model;
}
