package com.zalvevio.progene.base.workflow.control.batchset;

import com.zalvevio.api.base.workflow.WorkflowElement;

/**
 * Hands out the batch sets of a workflow: one per Iterate element, and the workflow-level
 * (external) batching.
 */
public interface WorkflowBatchSetProvider {

    IterateBatchSet getIterateBatchSet(WorkflowElement iterateElement, WorkflowBatchSetsContext ctx);

    IterateBatchSet getExternalBatchSet(WorkflowBatchSetsContext ctx);

    /** Forgets computed batch sets, e.g. after the input changed. */
    void reset();
}
