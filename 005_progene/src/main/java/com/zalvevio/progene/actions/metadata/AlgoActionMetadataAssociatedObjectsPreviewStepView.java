/*
 * Swing view that shows the model's preview table as a read-only grid. It shows the first
 * MAX_COLUMN_COUNT metadata columns plus a trailing "Elements" column of formatted associated
 * objects. The panel, scroll pane and table are created lazily on first request and then reused.
 * The table model reads the model's cached PreviewTable on every call. updateUI compares against
 * snapshots and fires change events only when the columns or rows differ. A JTable subclass gives
 * the Elements column a tooltip that lists each object name.
 */
package com.zalvevio.progene.actions.metadata;

import com.zalvevio.api.clc.gui.components.table.AutoResizeTableSupport;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.components.ClcTable;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

public class AlgoActionMetadataAssociatedObjectsPreviewStepView extends ClcWizardStepView {

	/**
	 * Caps how many metadata columns are shown; the Elements column is always added after them.
	 */
	private static final int MAX_COLUMN_COUNT = 1;

	private JPanel panel;
	private JTable table;
	private JScrollPane scrollPane;

	private final PreviewTableModel previewTableModel = new PreviewTableModel();

	public AlgoActionMetadataAssociatedObjectsPreviewStepView(AlgoActionMetadataAssociatedObjectsPreviewStepModel model) {
		super(model);
	}

	@Override
	public AlgoActionMetadataAssociatedObjectsPreviewStepModel getModel() {
		return (AlgoActionMetadataAssociatedObjectsPreviewStepModel) super.getModel();
	}

	/**
	 * The step accepts every time, since nothing on this page is editable.
	 */
	public boolean commit() {
		return true;
	}

	public void updateUI() {
		previewTableModel.update();
	}

	@Override
	public JComponent getUI() {
		if (panel == null) {
			final JPanel newPanel = new JPanel(new BorderLayout());
			newPanel.add(getScrollPane(), BorderLayout.CENTER);
			panel = newPanel;
		}
		return panel;
	}

	private JTable getTable() {
		if (table == null) {
			final JTable newTable = new PreviewJTable(previewTableModel);
			newTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			// Row selection is off, so the grid only displays data.
			newTable.setRowSelectionAllowed(false);
			table = newTable;
		}
		return table;
	}

	public JScrollPane getScrollPane() {
		if (scrollPane == null) {
			final JTable tbl = getTable();
			final JScrollPane newScrollpane = new JScrollPane(tbl);
			AutoResizeTableSupport.setup(newScrollpane, tbl);
			scrollPane = newScrollpane;
		}
		return scrollPane;
	}

	private PreviewTable getPreviewTable() {
		return getModel().getPreviewTable();
	}

	private List<PreviewTable.Column> getColumnsToShow() {
		final List<PreviewTable.Column> columns = getPreviewTable().getColumns();
		// subList is a view of the preview table's list. With 4 columns this returns only the
		// first, and getColumnCount then reports 2.
		if (columns.size() > MAX_COLUMN_COUNT) {
			return columns.subList(0, MAX_COLUMN_COUNT);
		}
		return columns;
	}

	private List<PreviewTable.Row> getRowsToShow() {
		return getPreviewTable().getRows();
	}

	private class PreviewTableModel extends AbstractTableModel {

		private static final long serialVersionUID = 1L;

		private List<PreviewTable.Column> columnsSnapshot;
		private List<PreviewTable.Row> rowsSnapshot;

		@Override
		public int getRowCount() {
			final List<PreviewTable.Row> rowsToShow = getRowsToShow();
			return rowsToShow.size();
		}

		@Override
		public int getColumnCount() {
			final List<PreviewTable.Column> columnsToShow = getColumnsToShow();
			// The extra column is "Elements", so even with no metadata columns the table has one
			// column.
			return columnsToShow.size() + 1;
		}

		@Override
		public String getColumnName(int columnIndex) {
			final List<PreviewTable.Column> columnsToShow = getColumnsToShow();
			// Any index at or past the shown metadata columns maps to the Elements column.
			if (columnIndex < columnsToShow.size()) {
				final PreviewTable.Column column = columnsToShow.get(columnIndex);
				return column.getName();
			} else {
				return "Elements"; // TODO Localise
			}
		}

		@Override
		public Object getValueAt(int rowIndex, int columnIndex) {
			final List<PreviewTable.Column> columnsToShow = getColumnsToShow();
			final List<PreviewTable.Row> rowsToShow = getRowsToShow();
			final PreviewTable.Row row = rowsToShow.get(rowIndex);

			if (columnIndex < columnsToShow.size()) {
				final List<String> cells = row.getCells();
				return cells.get(columnIndex);
			} else {
				return row.getFormattedObjects();
			}
		}

		public void update() {
			final List<PreviewTable.Column> columnsToShow = getColumnsToShow();
			// Snapshots hold the lists from the last update. Comparison is element by element, so
			// a rebuilt table with the same column names and the same rows fires no event.
			// Structure changes fire first, then row changes.
			if (columnsSnapshot == null || !columnsSnapshot.equals(columnsToShow)) {
				fireTableStructureChanged();
				columnsSnapshot = columnsToShow;
			}

			final List<PreviewTable.Row> rowsToShow = getRowsToShow();
			if (rowsSnapshot == null || !rowsSnapshot.equals(rowsToShow)) {
				fireTableDataChanged();
				rowsSnapshot = rowsToShow;
			}

		}

	}

	private class PreviewJTable extends ClcTable {

		private static final long serialVersionUID = 1L;

		public PreviewJTable(TableModel dm) {
			super(dm);
		}

		@Override
		public String getToolTipText(MouseEvent event) {
			final Point point = event.getPoint();
			final int columnIndex = columnAtPoint(point);
			final List<PreviewTable.Column> columnsToShow = getColumnsToShow();
			// columnAtPoint gives -1 outside the table, and that never equals the size, so only
			// the Elements column gets this tooltip.
			if (columnIndex == columnsToShow.size()) {
				final int rowIndex = rowAtPoint(point);
				// rowAtPoint can give -1 below the last row, so the index is checked before use.
				if (0 <= rowIndex && rowIndex < getRowCount()) {
					final StringBuilder sb = new StringBuilder();
					sb.append("<html>");
					final List<PreviewTable.Row> rowsToShow = getRowsToShow();
					final PreviewTable.Row row = rowsToShow.get(rowIndex);
					final Collection<? extends ClcObject> objects = row.getObjects();
					// The flag puts separators only between names; objects A and B give
					// "<html>A<br/>B</html>".
					var first = true;
					for (final ClcObject object : objects) {
						if (!first) {
							sb.append("<br/>"); //NON-NLS
						} else {
							first = false;
						}
						sb.append(object.getName());
					}
					sb.append("</html>");
					return sb.toString();
				}
			}
			return super.getToolTipText(event);
		}

	}

}
