package com.zalvevio.progene.blast3.wizard;

import java.io.Serializable;

import javax.swing.table.AbstractTableModel;

/**
 * Read-only table of BLAST database rows (the database manager's list and the download list):
 * fixed column headers over rows that can be replaced as a whole.
 */
public class BlastTableModel extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private final String[] headers;
    private Serializable[][] rows;

    public BlastTableModel(String[] headers, Serializable[][] rows) {
        this.headers = headers.clone();
        this.rows = rows == null ? new Serializable[0][] : rows;
    }

    /**
     * Swaps in new rows; the caller fires the change event.
     */
    public void replaceData(Serializable[][] newRows) {
        this.rows = newRows == null ? new Serializable[0][] : newRows;
    }

    @Override
    public int getRowCount() {
        return rows.length;
    }

    @Override
    public int getColumnCount() {
        return headers.length;
    }

    @Override
    public String getColumnName(int column) {
        return headers[column];
    }

    /**
     * The class of the first non-empty value in the column, so sorting and renderers see dates
     * and numbers as such.
     */
    @Override
    public Class<?> getColumnClass(int column) {
        for (Serializable[] row : rows) {
            if (row != null && column < row.length && row[column] != null) {
                return row[column].getClass();
            }
        }
        return Object.class;
    }

    @Override
    public Object getValueAt(int row, int column) {
        Serializable[] r = rows[row];
        return r == null || column >= r.length ? null : r[column];
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
