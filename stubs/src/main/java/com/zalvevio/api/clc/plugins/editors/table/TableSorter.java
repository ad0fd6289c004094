// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

/** A view of a table model sorted by one column; clicking a header cycles its sorting. */
public class TableSorter extends AbstractTableModel {
    private static final long serialVersionUID = 1L;
    public static final int DESCENDING = -1;
    public static final int NOT_SORTED = 0;
    public static final int ASCENDING = 1;

    private final TableModel tableModel;
    private JTableHeader tableHeader;
    private int sortColumn = -1;
    private int sortStatus = NOT_SORTED;
    private int[] viewToModel;

    public TableSorter(TableModel tableModel) {
        this.tableModel = tableModel;
        tableModel.addTableModelListener(e -> {
            viewToModel = null;
            if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
                fireTableStructureChanged();
            } else {
                fireTableDataChanged();
            }
        });
    }

    public TableModel getTableModel() {
        return tableModel;
    }

    public JTableHeader getTableHeader() {
        return tableHeader;
    }

    public void setTableHeader(JTableHeader header) {
        this.tableHeader = header;
        if (header != null) {
            header.addMouseListener(new MouseAdapter() {
                @Override
                public void mouseClicked(MouseEvent e) {
                    int column = header.columnAtPoint(e.getPoint());
                    if (column >= 0) {
                        int modelColumn = header.getTable() == null ? column : header.getTable().convertColumnIndexToModel(column);
                        int next = modelColumn == sortColumn ? (sortStatus == ASCENDING ? DESCENDING : sortStatus == DESCENDING ? NOT_SORTED : ASCENDING) : ASCENDING;
                        setSortingStatus(modelColumn, next);
                    }
                }
            });
        }
    }

    /** Sorts by the column: ASCENDING (1), DESCENDING (-1) or NOT_SORTED (0). */
    public void setSortingStatus(int column, int status) {
        sortColumn = column;
        sortStatus = status;
        viewToModel = null;
        fireTableDataChanged();
    }

    public int getSortingStatus(int column) {
        return column == sortColumn ? sortStatus : NOT_SORTED;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private int[] viewToModel() {
        if (viewToModel == null) {
            int n = tableModel.getRowCount();
            List<Integer> rows = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                rows.add(i);
            }
            if (sortStatus != NOT_SORTED && sortColumn >= 0 && sortColumn < tableModel.getColumnCount()) {
                Comparator<Integer> c = (a, b) -> {
                    Object x = tableModel.getValueAt(a, sortColumn);
                    Object y = tableModel.getValueAt(b, sortColumn);
                    if (x == null || y == null) {
                        return x == y ? 0 : x == null ? -1 : 1;
                    }
                    if (x instanceof Comparable && x.getClass().isInstance(y)) {
                        return ((Comparable) x).compareTo(y);
                    }
                    return x.toString().compareTo(y.toString());
                };
                rows.sort(sortStatus == ASCENDING ? c : c.reversed());
            }
            viewToModel = rows.stream().mapToInt(Integer::intValue).toArray();
        }
        return viewToModel;
    }

    /** The model row shown at a view row. */
    public int modelIndex(int viewIndex) {
        return viewToModel()[viewIndex];
    }

    /** The view row showing a model row, or -1. */
    public int viewIndex(int modelIndex) {
        int[] v = viewToModel();
        for (int i = 0; i < v.length; i++) {
            if (v[i] == modelIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getRowCount() {
        return tableModel.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return tableModel.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return tableModel.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return tableModel.getColumnClass(column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return tableModel.isCellEditable(modelIndex(row), column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        return tableModel.getValueAt(modelIndex(row), column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        tableModel.setValueAt(value, modelIndex(row), column);
    }
}
