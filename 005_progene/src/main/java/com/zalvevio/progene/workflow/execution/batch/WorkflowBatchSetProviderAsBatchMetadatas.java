/*
 * Adapts a WorkflowBatchSetProvider to the BatchMetadatas interface. Each method fetches the
 * iterate batch set for the given iterate element from the provider, then reads either its table
 * or its iterate column data. Every lookup passes the same null batch sets context. Nothing is
 * cached, so each call asks the provider again.
 */
package com.zalvevio.progene.workflow.execution.batch;

import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.progene.base.workflow.control.batchset.BatchSetColumn;
import com.zalvevio.progene.base.workflow.control.batchset.BatchSetTable;
import com.zalvevio.progene.base.workflow.control.batchset.IterateBatchSet;
import com.zalvevio.progene.base.workflow.control.batchset.NullWorkflowBatchSetsContext;
import com.zalvevio.progene.base.workflow.control.batchset.WorkflowBatchSetProvider;
import com.zalvevio.progene.base.workflow.control.batchset.WorkflowBatchSetsContext;

import java.util.ArrayList;
import java.util.List;

/** Exposes a workflow batch set provider as batch metadatas. */
public class WorkflowBatchSetProviderAsBatchMetadatas implements BatchMetadatas {
  private final WorkflowBatchSetProvider workflowBatchSetProvider;
  /**
   * Fixed context for all provider lookups, because this class is never given a real batch sets
   * context.
   */
  private final WorkflowBatchSetsContext batchSetsContext = NullWorkflowBatchSetsContext.NULL_INSTANCE;

  public WorkflowBatchSetProviderAsBatchMetadatas(WorkflowBatchSetProvider workflowBatchSetProvider) {
    this.workflowBatchSetProvider = workflowBatchSetProvider;
  }

  @Override
  public List<String> getColumnNames(WorkflowElement iterateElement) {
    BatchSetTable table = getBatchSetTable(iterateElement);
    List<BatchSetColumn> columns = table.getColumns();
    // Names follow the table's column order, one per column, so a table with columns X and Y
    // yields [X, Y].
    List<String> columnNames = new ArrayList<>(columns.size());
    for (BatchSetColumn column : columns) {
      columnNames.add(column.getName());
    }
    return columnNames;
  }

  @Override
  public List<String> getColumnValues(WorkflowElement iterateElement, String columnName) {
    BatchSetTable table = getBatchSetTable(iterateElement);
    // Pulling the values of the named column out of the table is left to BatchSetTableValueUtils.
    return BatchSetTableValueUtils.getValues(table, columnName);
  }

  @Override
  public String getIteratingColumnName(WorkflowElement iterateElement) {
    // Returns the single iterate column, whereas getIteratingColumnNames returns the list from the
    // same batch set.
    return workflowBatchSetProvider.getIterateBatchSet(iterateElement, batchSetsContext).getIterateColumn();
  }

  @Override
  public BatchSetTable getBatchSetTable(WorkflowElement iterateElement) {
    IterateBatchSet iterateBatchSet = workflowBatchSetProvider.getIterateBatchSet(iterateElement, batchSetsContext);
    return iterateBatchSet.getTable();
  }

  @Override
  public List<String> getIteratingColumnNames(WorkflowElement iterateElement) {
    IterateBatchSet iterateBatchSet = workflowBatchSetProvider.getIterateBatchSet(iterateElement, batchSetsContext);
    return iterateBatchSet.getIterateColumns();
  }
}
