// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.util.tabular;

import com.zalvevio.api.free.actions.framework.ActionGroup;
import java.awt.Color;
import java.awt.event.MouseEvent;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/** A table model that hands every call on to another and adds colours, tooltips and cell menus. */
public class DelegatingRepaintableTableModel extends com.zalvevio.api.free.editors.framework.RepaintableTableModel {
    private static final long serialVersionUID = 1L;
    private final TableModel delegate;

    public DelegatingRepaintableTableModel(TableModel delegate) {
        this.delegate = delegate;
        delegate.addTableModelListener(e -> fireTableChanged(new TableModelEvent(this, e.getFirstRow(), e.getLastRow(), e.getColumn(), e.getType())));
    }

    public TableModel getDelegate() {
        return delegate;
    }

    @Override
    public int getRowCount() {
        return delegate.getRowCount();
    }

    @Override
    public int getColumnCount() {
        return delegate.getColumnCount();
    }

    @Override
    public String getColumnName(int column) {
        return delegate.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return delegate.getColumnClass(column);
    }

    @Override
    public Object getValueAt(int row, int column) {
        return delegate.getValueAt(row, column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return delegate.isCellEditable(row, column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        delegate.setValueAt(value, row, column);
    }

    /** Background of a cell; null for the default. */
    public Color getBackgroundColor(int modelRow, int modelCol, int viewRow, int viewCol) {
        return null;
    }

    /** Tooltip text of a cell. */
    public String getDescription(int row, int col) {
        Object v = getValueAt(row, col);
        return v == null ? null : v.toString();
    }

    /** Context menu for a cell; null for none. */
    public ActionGroup getCellActionGroup(int row, int col, int[] selectedRows, JTable table, MouseEvent event) {
        return null;
    }
}
