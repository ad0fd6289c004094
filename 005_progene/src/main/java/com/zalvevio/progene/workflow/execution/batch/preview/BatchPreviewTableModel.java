package com.zalvevio.progene.workflow.execution.batch.preview;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

import org.apache.commons.lang3.StringUtils;

/**
 * Visually compressed and simplified table model for batch run overview.
 */
class BatchPreviewTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;

	/**
	 * Represents a cell of the table, possibly spanning several sub rows.
	 */
	class Cell {

		private final String value;

		private final int columnIndex;

		private final int subRowIndex;

		/**
		 * Starts at one sub row and grows by one for every following sub row joined into this
		 * cell, so the heights of a column's cells add up to the row count.
		 */
		private int height = 1;

		/**
		 * Creates a new cell.
		 * 
		 * @param value content of cell
		 * @param column column index
		 * @param subRow sub row index
		 */
		public Cell(String value, int column, int subRow) {
			this.value = value;
			columnIndex = column;
			subRowIndex = subRow;
		}

		/**
		 * Returns the number of sub rows the cell spans.
		 * 
		 * @return number of sub rows hosting this cell
		 */
		public int getHeight() {
			return height;
		}

		/**
		 * Returns the column index of the cell.
		 */
		public int getColumnIndex() {
			return columnIndex;
		}

		/**
		 * Returns the value of the cell.
		 */
		public String getValue() {
			return value;
		}

		/**
		 * Returns the sub row index of the cell.
		 */
		public int getSubRowIndex() {
			return subRowIndex;
		}

		/**
		 * Returns the magnitude of the cell, derived from the column group of
		 * its column.
		 */
		public int getMagnitude() {
			return magnitudes[columnIndex];
		}

		/**
		 * Returns whether the cell is in a sub row with a top border.
		 */
		public boolean hasTopBorder() {
			return subRowsWithTopBorders[subRowIndex];
		}

		/**
		 * Returns whether the cell is in a grouped column.
		 */
		public boolean isInGroupedColumn() {
			return groupedColumns[columnIndex];
		}

		@Override
		public String toString() {
			return String.format("Cell [value=%s, column=%s, subRow=%s, height=%s]", value, columnIndex, subRowIndex,
					height);
		}

	}

	private final String[] columnNames;

	/**
	 * Indexed [column][cell]; each column holds only its distinct cells in sub row order, not one
	 * entry per row.
	 */
	private final Cell[][] cellTable;

	private final boolean[] groupedColumns;

	private final boolean[] subRowsWithTopBorders;

	private final int[] magnitudes;

	/**
	 * Every row of the grouped table becomes a sub row; the whole table is exposed as a single
	 * model row whose value in each column is that column's cell array.
	 */
	public BatchPreviewTableModel(AbstractBatchPreviewStepModel.GroupedTable table) {
		List<AbstractBatchPreviewStepModel.GroupedTableColumn> columns = table.getColumns();
		columnNames = new String[columns.size()];
		for (int j = 0; j < columns.size(); j++) {
			AbstractBatchPreviewStepModel.GroupedTableColumn column = columns.get(j);
			columnNames[j] = column.getHeader();
		}
		int columnCount = columnNames.length;
		groupedColumns = new boolean[columnCount];
		// Sized from the row list, while populateCells counts with getRowCount; the two must agree
		// or indexing fails.
		subRowsWithTopBorders = new boolean[table.getRows().size()];
		cellTable = new Cell[columnCount][];
		magnitudes = new int[columnCount];
		// The flag and cell arrays above must exist before this call, which fills them.
		populateCells(table);
		setMagnitudes(table);
	}

	private void setMagnitudes(AbstractBatchPreviewStepModel.GroupedTable table) {
		List<AbstractBatchPreviewStepModel.ColumnGroup> columnGroups = table.getColumnGroups();
		// The first group gets the highest magnitude and the last gets zero; with three groups the
		// magnitudes are 2, 1 and 0. Columns in no group keep zero.
		int magnitude = columnGroups.size() - 1;
		for (AbstractBatchPreviewStepModel.ColumnGroup columnGroup : columnGroups) {
			Collection<AbstractBatchPreviewStepModel.GroupedTableColumn> members = columnGroup.getMembers();
			for (AbstractBatchPreviewStepModel.GroupedTableColumn column : members) {
				// Every group member must be a column of this table, since its index is used
				// directly into magnitudes.
				int columnIndex = table.indexOfColumn(column);
				magnitudes[columnIndex] = magnitude;
			}
			magnitude--;
		}
	}

	/**
	 * Divides the table into sub rows, and populates the cells, joining
	 * equivalent cells in consecutive sub rows.
	 * 
	 * @param table table to populate
	 */
	private void populateCells(AbstractBatchPreviewStepModel.GroupedTable table) {
		boolean[][] cellsToNotJoin = identifyCellsToNotJoinWithAboveCell(table);
		int columnCount = table.getColumnCount();
		int rowCount = table.getRowCount();
		List<AbstractBatchPreviewStepModel.GroupedTableRow> rows = table.getRows();
		for (int j = 0; j < columnCount; j++) {
			List<Cell> subCells = new ArrayList<>(rowCount);
			Cell currentCell = null;
			boolean anyGrouped = false;
			for (int i = 0; i < rowCount; i++) {
				AbstractBatchPreviewStepModel.GroupedTableRow row = rows.get(i);
				// Row 0 is always marked as a break, so currentCell is set before any row is
				// joined to it.
				if (cellsToNotJoin[j][i]) {
					AbstractBatchPreviewStepModel.GroupedTableCell cell = row.getCell(j);
					currentCell = new Cell(cell.getFormatted(), j, i);
					subCells.add(currentCell);
				} else {
					currentCell.height++;
					anyGrouped = true;
				}
			}
			Cell[] cells = subCells.toArray(new Cell[subCells.size()]);
			cellTable[j] = cells;
			// A column with joined cells gives a top border to every sub row where one of its
			// cells starts. For values A, A, B the cells are A (height 2, sub row 0) and B (sub
			// row 2), so sub rows 0 and 2 are marked.
			if (anyGrouped) {
				groupedColumns[j] = true;
				for (Cell cell : subCells) {
					subRowsWithTopBorders[cell.getSubRowIndex()] = true;
				}
			}
		}
	}

	/**
	 * Identifies all cells which should not be joined with the cell above.
	 * Returns a table with a boolean value for each cell in the input table.
	 * Cells that should not be joined with the cell above are marked with
	 * <code>true</code>. Cells that should be joined with the cell above
	 * are marked <code>false</code>.
	 * 
	 * @param table table describing the rows
	 * @return cells table with boolean indications
	 */
	private boolean[][] identifyCellsToNotJoinWithAboveCell(AbstractBatchPreviewStepModel.GroupedTable table) {
		int columnCount = table.getColumnCount();
		int rowCount = table.getRowCount();
		boolean[][] result = new boolean[columnCount][rowCount]; // [column][row]
		List<AbstractBatchPreviewStepModel.GroupedTableColumn> columns = table.getColumns();
		List<AbstractBatchPreviewStepModel.GroupedTableRow> rows = table.getRows();
		for (int j = 0; j < columnCount; j++) {
			AbstractBatchPreviewStepModel.GroupedTableColumn column = columns.get(j);
			AbstractBatchPreviewStepModel.ValueGroupingPriority valueGroupingPriority = column.getValueGroupingPriority();
			result[j][0] = true; // Always break on first row
			for (int i = 1; i < rowCount; i++) {
				// Columns with no grouping priority never join; each row gets its own cell.
				if (valueGroupingPriority == AbstractBatchPreviewStepModel.ValueGroupingPriority.NONE) {
					result[j][i] = true;
				} else {
					AbstractBatchPreviewStepModel.GroupedTableRow prevRow = rows.get(i - 1);
					AbstractBatchPreviewStepModel.GroupedTableCell prevCell = prevRow.getCell(j);
					AbstractBatchPreviewStepModel.GroupedTableRow curRow = rows.get(i);
					AbstractBatchPreviewStepModel.GroupedTableCell curCell = curRow.getCell(j);
					String prevFormatted = prevCell.getFormatted();
					String curFormatted = curCell.getFormatted();
					// Only identical formatted text is joined, and the formatted value of the row
					// above must not be null.
					if (!prevFormatted.equals(curFormatted)) {
						result[j][i] = true;
					} else {
						// Check if any break cell in previous columns forces a
						// break in this one
						if (j > 0) {
							boolean forceBreakByPrevious = false;
							AbstractBatchPreviewStepModel.ColumnGroup thisGroup = column.getGroup();
							// Earlier columns are already final here because the outer loop runs
							// by column. A break in an earlier column of another group, or of
							// higher grouping priority, forces a break here so a joined cell never
							// spans a boundary drawn further left. Breaks in same-group columns of
							// equal or lower priority do not.
							for (int prevJ = j - 1; prevJ >= 0; prevJ--) {
								if (result[prevJ][i]) { // If the cell was a break cell
									AbstractBatchPreviewStepModel.GroupedTableColumn prevColumn = columns.get(prevJ);
									AbstractBatchPreviewStepModel.ColumnGroup prevGroup = prevColumn.getGroup();
									if (thisGroup != prevGroup) {
										forceBreakByPrevious = true;
										break;
									}
									AbstractBatchPreviewStepModel.ValueGroupingPriority prevPriority = prevColumn.getValueGroupingPriority();
									if (prevPriority.isHigherThan(valueGroupingPriority)) {
										forceBreakByPrevious = true;
										break;
									}
								}
							}
							if (forceBreakByPrevious) {
								result[j][i] = true;
							}
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Returns cells in column for row. Only value <code>0</code> is allowed for
	 * <code>rowIndex</code>
	 * 
	 * @throws IllegalArgumentException if <code>rowIndex != 0</code>
	 */
	@Override
	public Cell[] getValueAt(int rowIndex, int columnIndex) {
		// The single model row holds every cell of the column, so any other row index is rejected.
		if (rowIndex != 0) {
			throw new IllegalArgumentException("Expected rowIndex to be zero, got " + rowIndex);
		}
		return cellTable[columnIndex];
	}

	/**
	 * Returns <code>1</code>, since all cells of a column are held in a single
	 * row.
	 */
	@Override
	public int getRowCount() {
		return 1;
	}

	@Override
	public int getColumnCount() {
		return cellTable.length;
	}

	@Override
	public String getColumnName(int column) {
		return columnNames[column];
	}

	/**
	 * Returns {@link Cell cell[]}.
	 */
	@Override
	public Class<Cell[]> getColumnClass(int columnIndex) {
		return Cell[].class;
	}

	/**
	 * Returns an overview of the table.
	 */
	@Override
	public String toString() {
		int columnCount = getColumnCount();
		if (columnCount == 0) {
			return "Table has no columns";
		}
		int[] maxCellLengths = new int[columnCount];
		for (int j = 0; j < columnCount; j++) {
			final String columnName = getColumnName(j);
			// Each column is as wide as its header or its longest cell value.
			int curMaxCellLength = columnName.length();
			Cell[] cells = getValueAt(0, j);
			int cellCount = cells.length;
			for (int k = 0; k < cellCount; k++) {
				Cell cell = cells[k];
				String value = cell.getValue();
				curMaxCellLength = Math.max(curMaxCellLength, value.length());
			}
			maxCellLengths[j] = curMaxCellLength;
		}
		StringBuilder lineSeparatorBuilder = new StringBuilder();
		for (int maxCellLength : maxCellLengths) {
			lineSeparatorBuilder.append(StringUtils.repeat("-", maxCellLength));
			lineSeparatorBuilder.append("+");
		}
		String lineSeparator = lineSeparatorBuilder.toString();
		// Keep only the line separations shared by all columns
		Set<Integer> verticalSeparators = new HashSet<>();
		// At least one column exists here because of the check above.
		Cell[] anyColumn = getValueAt(0, 0);
		// Start from 1 because the first cell is always preceded by a separator
		for (int k = 1; k < anyColumn.length; k++) {
			verticalSeparators.add(anyColumn[k].getSubRowIndex());
		}
		for (int j = 1; j < columnCount; j++) { // Start from 1 because we have already added first
			Set<Integer> verticalSeparatorsInThis = new HashSet<>();
			Cell[] cells = getValueAt(0, j);
			for (int k = 1; k < cells.length; k++) {
				verticalSeparatorsInThis.add(cells[k].getSubRowIndex());
			}
			// Keeps only sub rows where a cell starts in every column; cells starting at 0 and 2
			// in one column and at 0, 1 and 2 in another leave only 2.
			verticalSeparators.retainAll(verticalSeparatorsInThis);
		}
		List<List<String>> perColumnRows = new ArrayList<>();
		for (int j = 0; j < columnCount; j++) {
			List<String> rows = new ArrayList<>();
			Cell[] cells = getValueAt(0, j);
			int cellCount = cells.length;
			for (int k = 0; k < cellCount; k++) {
				Cell cell = cells[k];
				String value = cell.getValue();
				rows.add(value);
				// Padding with blanks for the extra sub rows makes the list index equal the sub
				// row index.
				for (int l = 1; l < cell.getHeight(); l++) {
					rows.add("");
				}
			}
			perColumnRows.add(rows);
		}
		// Every column's cell heights add up to the same sub row count, so the first column gives
		// the row count.
		List<String> anyRow = perColumnRows.get(0);
		int rowCount = anyRow.size();

		final StringWriter sw = new StringWriter();
		final PrintWriter pw = new PrintWriter(sw);

		for (int j = 0; j < columnCount; j++) {
			String columnName = getColumnName(j);
			pw.print(StringUtils.rightPad(columnName, maxCellLengths[j], " "));
			pw.print("|");
		}
		pw.println();
		pw.println(lineSeparator);
		for (int i = 0; i < rowCount; i++) {
			if (verticalSeparators.contains(i)) {
				pw.println(lineSeparator);
			}
			for (int j = 0; j < columnCount; j++) {
				List<String> rows = perColumnRows.get(j);
				if (i < rows.size()) {
					String row = rows.get(i);
					pw.print(StringUtils.rightPad(row, maxCellLengths[j], " "));
				}
				pw.print("|");
			}
			pw.println();
		}

		return sw.toString();
	}

}
