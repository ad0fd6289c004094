/*
 * Shows a scrollable preview of an ImportableTable that a subclass supplies through
 * getImportableTable. update fetches the current table and rebuilds only when
 * ImportableTable.areSame says it differs from the last one shown. A rebuild installs a new table
 * model and puts a fresh validation-aware renderer on every column. The model reads headers and
 * display values straight from the table on each call, and the renderer asks that same table for
 * per-cell error messages, so both wrap one instance per rebuild.
 */
package com.zalvevio.progene.metadata.importsource;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnType;
import com.zalvevio.api.free.gui.components.ClcTable;
import com.zalvevio.api.free.gui.components.ShowValidationMessageTableCellRenderer;
import com.zalvevio.progene.base.metadata.importsource.ImportableTable;
import com.zalvevio.progene.base.metadata.importsource.NullImportableTable;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

public abstract class ImportableTablePreviewWidget {

    /**
     * Starts with a model over the null table, so the component can be displayed before the first
     * update.
     */
    private final JTable previewTable = new ClcTable(
        new PreviewTableModel(NullImportableTable.NULL_INSTANCE)
    );
    private final JScrollPane previewScrollPane;

    /**
     * Last table shown. It is null until the first rebuild and is compared with the subclass's
     * table to skip needless rebuilds.
     */
    private ImportableTable currentTable;

    public ImportableTablePreviewWidget() {
        // With auto-resize off, columns keep their preferred widths and wide tables scroll
        // horizontally inside the scroll pane.
        this.previewTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        this.previewScrollPane = new JScrollPane(previewTable);
    }

    public JComponent getComponent() {
        return previewScrollPane;
    }

    public void update() {
        ImportableTable importableTable = getImportableTable();
        if (!ImportableTable.areSame(currentTable, importableTable)) {
            PreviewTableModel newTableModel = new PreviewTableModel(importableTable);
            previewTable.setModel(newTableModel);
            // The renderer is attached after setModel because the columns it goes on are the ones
            // produced for the new model.
            PreviewCellRenderer cellRenderer = new PreviewCellRenderer(importableTable);
            TableColumnModel columnModel = previewTable.getColumnModel();
            int columnCount = columnModel.getColumnCount();
            for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
                TableColumn column = columnModel.getColumn(columnIndex);
                column.setCellRenderer(cellRenderer);
            }
            // The table is recorded only after the model and renderers are in place, so the next
            // update compares against what is actually displayed.
            currentTable = importableTable;
        }
    }
    
    /**
     * Called on every update, so it may return a different table each time.
     */
    public abstract ImportableTable getImportableTable();

    private static class PreviewTableModel extends AbstractTableModel {

        private static final long serialVersionUID = 1L;

        private final ImportableTable importableTable;

        public PreviewTableModel(ImportableTable importableTable) {
            this.importableTable = importableTable;
        }

        @Override
        public String getColumnName(int columnIndex) {
            List<? extends ImportableTable.ImportableTableColumn> columns = importableTable.getColumns();
            ImportableTable.ImportableTableColumn column = columns.get(columnIndex);
            String name = column.getName();
            MetadataColumnType<?> columnType = column.getColumnType();
            if (columnType != MetadataColumnType.getDefault()) {
                return name + " (" + columnType.getName() + ")";
            } else {
                return name;
            }
        }

        @Override
        public int getRowCount() {
            return importableTable.getRows().size();
        }

        @Override
        public int getColumnCount() {
            return importableTable.getColumns().size();
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            List<? extends ImportableTable.ImportableTableRow> rows = importableTable.getRows();
            ImportableTable.ImportableTableRow row = rows.get(rowIndex);
            List<? extends ImportableTable.ImportableTableColumn> columns = importableTable.getColumns();
            ImportableTable.ImportableTableColumn column = columns.get(columnIndex);
            return row.getDisplayValue(column);
        }
    }

    private static class PreviewCellRenderer extends ShowValidationMessageTableCellRenderer {

        private static final long serialVersionUID = 1L;

        private final ImportableTable importableTable;

        public PreviewCellRenderer(ImportableTable importableTable) {
            this.importableTable = importableTable;
        }

        /**
         * Returns the row's error message for the given column, which the base renderer uses to
         * flag the cell. For example, cell (2, 0) asks row 2 about column 0.
         */
        protected String getValidateMessage(Object value, int rowIndex, int columnIndex) {
            List<? extends ImportableTable.ImportableTableRow> rows = importableTable.getRows();
            ImportableTable.ImportableTableRow row = rows.get(rowIndex);
            List<? extends ImportableTable.ImportableTableColumn> columns = importableTable.getColumns();
            ImportableTable.ImportableTableColumn column = columns.get(columnIndex);
            return row.getErrorMessage(column);
        }
    }
}
