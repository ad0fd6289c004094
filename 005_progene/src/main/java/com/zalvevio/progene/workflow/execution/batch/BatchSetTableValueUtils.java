/*
 * Pulls a column's values out of a batch set table. The column is found by exact name, then the
 * cell value of every row that has one is collected, dropping repeats.
 */
package com.zalvevio.progene.workflow.execution.batch;

import com.zalvevio.progene.base.workflow.control.batchset.BatchSetColumn;
import com.zalvevio.progene.base.workflow.control.batchset.BatchSetRow;
import com.zalvevio.progene.base.workflow.control.batchset.BatchSetTable;
import com.zalvevio.progene.base.workflow.control.batchset.BatchSetValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class BatchSetTableValueUtils {
	public static List<String> getValues(BatchSetTable table, String columnName) {
		BatchSetColumn column = findColumn(table, columnName);
		Collection<BatchSetRow> rows = table.getRows();

		// LinkedHashSet drops repeats but keeps first-seen order; e.g. cells A, B, A and one
		// missing give [A, B].
		Set<String> distinctValues = new LinkedHashSet<>();
		for (BatchSetRow row : rows) {
			BatchSetValue cell = row.getCell(column);
			// Rows with no cell for the column are skipped instead of adding null.
			if (cell != null) {
				String value = cell.getStringValue();
				distinctValues.add(value);
			}
		}

		return new ArrayList<>(distinctValues);
	}

	/**
	 * The first column with an exactly equal name wins; when none matches, the exception lists
	 * every column name the table has.
	 */
	private static BatchSetColumn findColumn(BatchSetTable table, String columnName) {
		List<BatchSetColumn> columns = table.getColumns();

		for (BatchSetColumn column : columns) {
			if (columnName.equals(column.getName())) {
				return column;
			}
		}

		Collection<String> columnNames = new ArrayList<>(columns.size());
		for (BatchSetColumn column : columns) {
			columnNames.add(column.getName());
		}

		throw new IllegalArgumentException("No such column " + columnName + "; had " + columnNames);
	}
}
