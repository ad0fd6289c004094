/*
 * Batch sets context that only carries a BatchSetCallback, set at construction and returned
 * unchanged by getCallback, with no other state.
 */
package com.zalvevio.progene.workflow.execution.batch;

import com.zalvevio.api.free.algorithm.batchset.BatchSetCallback;
import com.zalvevio.progene.base.workflow.control.batchset.WorkflowBatchSetsContext;

public class WorkbenchWorkflowBatchSetsContext implements WorkflowBatchSetsContext {
  private final BatchSetCallback callback;

  public WorkbenchWorkflowBatchSetsContext(BatchSetCallback callback) {
    this.callback = callback;
  }

  public BatchSetCallback getCallback() {
    return callback;
  }
}
