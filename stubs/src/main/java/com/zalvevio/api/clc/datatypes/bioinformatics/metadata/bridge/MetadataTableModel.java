// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnConstraint;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRow;
import java.util.ArrayList;
import java.util.List;
import javax.swing.table.AbstractTableModel;

/** A live table view of a metadata table object: one row per table row, in row order. */
public class MetadataTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;
    private final MetadataTableObject table;

    public MetadataTableModel(MetadataTableObject table) {
        this.table = table;
        table.addListener(e -> fireTableStructureChanged());
    }

    private List<Long> rowIds() {
        return new ArrayList<>(table.rows.keySet());
    }

    public long toRowId(int rowIndex) {
        return rowIds().get(rowIndex);
    }

    public int toRowIndex(long rowId) {
        return rowIds().indexOf(rowId);
    }

    /** Index of the key column, or -1. */
    public int getKeyColumn() {
        for (int i = 0; i < table.columns.size(); i++) {
            if (table.columns.get(i).constraint() == MetadataColumnConstraint.KEY) {
                return i;
            }
        }
        return -1;
    }

    public MetadataColumn<?> getColumn(int column) {
        return table.columns.get(column);
    }

    @Override
    public int getRowCount() {
        return table.rows.size();
    }

    @Override
    public int getColumnCount() {
        return table.columns.size();
    }

    @Override
    public String getColumnName(int column) {
        return table.columns.get(column).name();
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return table.columns.get(column).type().getValueClass();
    }

    @Override
    public Object getValueAt(int row, int column) {
        MetadataRow r = table.rows.get(toRowId(row));
        return r == null ? null : r.valueAt(table.columns.get(column));
    }
}
