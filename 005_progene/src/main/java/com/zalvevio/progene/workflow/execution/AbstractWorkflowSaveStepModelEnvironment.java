/*
 * Answers the save-step model's questions about external batching by delegating to a
 * subclass-supplied WorkflowBatchDecider. A fresh batch-set context is created for each batch-set
 * request.
 */
package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;
import com.zalvevio.progene.workflow.execution.batch.WorkflowBatchDecider;
import com.zalvevio.progene.workflow.execution.batch.WorkflowBatchDeciderUserException;

public abstract class AbstractWorkflowSaveStepModelEnvironment implements WorkflowSaveStepModel.Environment
{

	protected abstract WorkflowBatchDecider getWorkflowBatchDecider();

	protected abstract WorkflowBatchDecider.WorkflowBatchSetContext createBatchSetContext();

	@Override
	public boolean isExternalBatching()
	{
		final WorkflowBatchDecider workflowBatchDecider = getWorkflowBatchDecider();
		// Returns the decider's flag unchanged.
		if (workflowBatchDecider.isExternalBatching()) {
			return true;
		}
		return false;
	}

	@Override
	public AlgoExecutionEnvironment.WorkflowBatchSet getExternalBatchSet()
	{
		WorkflowBatchDecider.WorkflowBatchSetContext ctx = createBatchSetContext();
		final WorkflowBatchDecider workflowBatchDecider = getWorkflowBatchDecider();
		try {
			// The decider's checked exceptions are wrapped in IllegalStateException, so callers of
			// this method get an unchecked failure instead of a dialog or a start abort.
			return workflowBatchDecider.createBatchSet(ctx);
		} catch (WorkflowInputSelectStepModel.StayInWizardWorkflowBatchDeciderException | WorkflowBatchDeciderUserException e) {
			throw new IllegalStateException(e);
		}
	}

}
