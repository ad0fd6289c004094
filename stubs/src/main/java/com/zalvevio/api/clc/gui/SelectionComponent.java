// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/** Two tables side by side: items to choose from (left) and chosen items (right), with buttons to move them. */
public class SelectionComponent<T> extends JPanel {
    private static final long serialVersionUID = 1L;
    private final List<T> left = new ArrayList<>();
    private final List<T> right = new ArrayList<>();
    private final RowsModel leftModel;
    private final RowsModel rightModel;
    private final JTable leftTable;
    private final JTable rightTable;

    public SelectionComponent(List<T> leftData, List<ColumnInfo<T>> leftColumns, List<ColumnInfo<T>> rightColumns) {
        super(new BorderLayout());
        left.addAll(leftData);
        leftModel = new RowsModel(left, leftColumns);
        rightModel = new RowsModel(right, rightColumns);
        leftTable = new JTable(leftModel);
        rightTable = new JTable(rightModel);
        JButton add = new JButton(">");
        JButton remove = new JButton("<");
        add.addActionListener(e -> move(leftTable, left, right));
        remove.addActionListener(e -> move(rightTable, right, left));
        JPanel buttons = new JPanel(new GridLayout(2, 1));
        buttons.add(add);
        buttons.add(remove);
        JPanel center = new JPanel(new GridLayout(1, 2));
        center.add(new JScrollPane(leftTable));
        center.add(new JScrollPane(rightTable));
        add(center, BorderLayout.CENTER);
        add(buttons, BorderLayout.EAST);
    }

    private void move(JTable table, List<T> from, List<T> to) {
        int[] rows = table.getSelectedRows();
        List<T> moved = new ArrayList<>();
        for (int r : rows) {
            moved.add(from.get(r));
        }
        from.removeAll(moved);
        to.addAll(moved);
        leftModel.fireTableDataChanged();
        rightModel.fireTableDataChanged();
    }

    /** The chosen items. */
    public List<T> getSelectedItems() {
        return new ArrayList<>(right);
    }

    public void setRightData(List<T> data) {
        right.clear();
        right.addAll(data);
        rightModel.fireTableDataChanged();
    }

    public void addLeftData(Collection<? extends T> data) {
        left.addAll(data);
        leftModel.fireTableDataChanged();
    }

    public void setLeftData(List<T> data) {
        left.clear();
        left.addAll(data);
        leftModel.fireTableDataChanged();
    }

    private final class RowsModel extends AbstractTableModel {
        private static final long serialVersionUID = 1L;
        private final List<T> rows;
        private final List<ColumnInfo<T>> columns;

        RowsModel(List<T> rows, List<ColumnInfo<T>> columns) {
            this.rows = rows;
            this.columns = columns;
        }

        @Override
        public int getRowCount() {
            return rows.size();
        }

        @Override
        public int getColumnCount() {
            return columns.size();
        }

        @Override
        public String getColumnName(int column) {
            return columns.get(column).getColumnName();
        }

        @Override
        public Object getValueAt(int row, int column) {
            return columns.get(column).getValue(rows.get(row));
        }
    }
}
