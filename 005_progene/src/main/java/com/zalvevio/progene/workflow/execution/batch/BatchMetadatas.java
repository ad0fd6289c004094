/*
 * Read-only view of batch metadata for each input element: its column names, the values in a named
 * column, the batch set table behind them, and the column or columns used for iteration.
 */
package com.zalvevio.progene.workflow.execution.batch;

import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.progene.base.workflow.control.batchset.BatchSetTable;

import java.util.List;

public interface BatchMetadatas {
	List<String> getColumnNames(WorkflowElement inputElement);

	/**
	 * @param columnName the column name for which to get values
	 */
	List<String> getColumnValues(WorkflowElement inputElement, String columnName);

	BatchSetTable getBatchSetTable(WorkflowElement inputElement);

	/**
	 * The singular and plural forms are separate queries; the interface does not tie one to the
	 * other.
	 */
	String getIteratingColumnName(WorkflowElement inputElement);

	List<String> getIteratingColumnNames(WorkflowElement inputElement);
}
