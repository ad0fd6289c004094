/*
 * Forwards every BatchMetadatas query to a delegate that is set after construction and can be
 * swapped, so callers can hold this object before the real metadata source exists.
 */
package com.zalvevio.progene.workflow.execution.batch;

import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.progene.base.workflow.control.batchset.BatchSetTable;

import java.util.List;

public class DelegatingBatchMetadatas implements BatchMetadatas {
  /**
   * Null until setDelegate is called, and setting null again restores that state; each forwarded
   * call reads the current value.
   */
  private BatchMetadatas delegate;

  public void setDelegate(BatchMetadatas delegate) {
    this.delegate = delegate;
  }

  @Override
  public List<String> getColumnNames(WorkflowElement iterateElement) {
    return getOrFail().getColumnNames(iterateElement);
  }

  @Override
  public List<String> getColumnValues(WorkflowElement iterateElement, String columnName) {
    return getOrFail().getColumnValues(iterateElement, columnName);
  }

  @Override
  public BatchSetTable getBatchSetTable(WorkflowElement iterateElement) {
    return getOrFail().getBatchSetTable(iterateElement);
  }

  @Override
  public String getIteratingColumnName(WorkflowElement iterateElement) {
    return getOrFail().getIteratingColumnName(iterateElement);
  }

  @Override
  public List<String> getIteratingColumnNames(WorkflowElement iterateElement) {
    return getOrFail().getIteratingColumnNames(iterateElement);
  }

  /**
   * Every forwarding method goes through this check, so a call made before setDelegate fails with
   * IllegalStateException rather than a NullPointerException.
   */
  private BatchMetadatas getOrFail() {
    if (delegate == null) {
      throw new IllegalStateException("No delegate has been set - most likely this was called too early");
    }
    return delegate;
  }
}
