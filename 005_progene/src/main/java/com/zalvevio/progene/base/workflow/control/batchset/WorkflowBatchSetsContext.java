package com.zalvevio.progene.base.workflow.control.batchset;

/**
 * What the caller hands along when batch sets are computed (e.g. a callback for progress and
 * cancelling). Implementations add what they need.
 */
public interface WorkflowBatchSetsContext {
}
