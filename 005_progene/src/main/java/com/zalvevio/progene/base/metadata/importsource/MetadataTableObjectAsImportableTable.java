/*
 * Presents an existing metadata table as an ImportableTable by copying its column list and its
 * rows, in table model order, on the first call to triggerInit, getColumns or getRows. Later calls
 * reuse that copy, so the column and row lists stay the same even if the table changes. Each row
 * keeps a MetadataRowReference built from the table reference and the row id, for callers that
 * need to point back at the source row. Cells never carry error messages.
 */
package com.zalvevio.progene.base.metadata.importsource;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnType;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRow;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRowReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataTableReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableModel;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An existing metadata table as a source of an import. Its columns and rows are taken as they
 * are when first asked for, so later changes to the table do not shift them.
 */
public class MetadataTableObjectAsImportableTable implements ImportableTable {

    private final MetadataTableObject tableObject;

    /**
     * Null until the first load; a non-null value marks the load as done.
     */
    private List<TableColumn> columns;
    private List<MetadataTableObjectImportableRow> rows;

    public MetadataTableObjectAsImportableTable(MetadataTableObject tableObject) {
        this.tableObject = tableObject;
    }

    public MetadataTableObject getTableObject() {
        return tableObject;
    }

    @Override
    public String getName() {
        return tableObject.getName();
    }

    @Override
    public synchronized void triggerInit() {
        if (columns != null) {
            return;
        }
        MetadataBridge bridge = MetadataBridge.instance();
        List<TableColumn> newColumns = new ArrayList<>();
        for (MetadataColumn<?> column : bridge.columnsOf(tableObject)) {
            newColumns.add(new TableColumn(column));
        }
        MetadataTableReference tableReference = bridge.tableReferenceFrom(tableObject);
        MetadataTableModel model = bridge.asTableModel(tableObject);
        List<MetadataTableObjectImportableRow> newRows = new ArrayList<>();
        for (int i = 0; i < model.getRowCount(); i++) {
            // Model positions are converted to row ids, since the row and its reference are looked
            // up by id, not by position.
            long rowId = model.toRowId(i);
            newRows.add(new MetadataTableObjectImportableRow(MetadataRowReference.newInstance(tableReference, rowId), bridge.row(tableObject, rowId)));
        }
        // rows is assigned before columns because columns is the done flag checked above.
        rows = newRows;
        columns = newColumns;
    }

    @Override
    public List<? extends ImportableTableColumn> getColumns() {
        triggerInit();
        return Collections.unmodifiableList(columns);
    }

    @Override
    public List<? extends MetadataTableObjectImportableRow> getRows() {
        triggerInit();
        return Collections.unmodifiableList(rows);
    }

    @Override
    public boolean isSameAs(ImportableTable other) {
        // Sameness is object identity of the wrapped table, so two wrappers of one table match
        // while wrappers of two distinct tables never do.
        return other instanceof MetadataTableObjectAsImportableTable && ((MetadataTableObjectAsImportableTable) other).tableObject == tableObject;
    }

    private static final class TableColumn implements ImportableTableColumn {
        private final MetadataColumn<?> column;

        private TableColumn(MetadataColumn<?> column) {
            this.column = column;
        }

        @Override
        public String getId() {
            return column.id();
        }

        @Override
        public String getName() {
            return column.name();
        }

        @Override
        public String getDescription() {
            return column.description();
        }

        @Override
        public MetadataColumnType<?> getColumnType() {
            return column.type();
        }

        @Override
        public String toString() {
            return column.name();
        }
    }

    /**
     * A row of the table, with a reference to it.
     */
    public static final class MetadataTableObjectImportableRow implements ImportableTableRow {
        private final MetadataRowReference rowReference;
        private final MetadataRow row;

        private MetadataTableObjectImportableRow(MetadataRowReference rowReference, MetadataRow row) {
            this.rowReference = rowReference;
            this.row = row;
        }

        public MetadataRowReference getRowReference() {
            return rowReference;
        }

        @Override
        public Object getValue(ImportableTableColumn column) {
            // The column must come from this table's getColumns, since it is cast to TableColumn;
            // a null row gives null for every column.
            return row == null ? null : row.valueAt(((TableColumn) column).column);
        }

        @Override
        public String getDisplayValue(ImportableTableColumn column) {
            return row == null ? null : row.stringAt(((TableColumn) column).column);
        }

        @Override
        public String getErrorMessage(ImportableTableColumn column) {
            // Always null, so no cell of this source stops an import that checks for errors.
            return null;
        }
    }
}
