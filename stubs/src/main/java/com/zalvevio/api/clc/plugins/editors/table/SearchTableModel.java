// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/** A view of a table model showing only the rows that match a search (and an optional extra filter). */
public class SearchTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;
    private final TableModel tableModel;
    private final AdditionalFilter additionalFilter;
    private List<Integer> rows = new ArrayList<>();
    private MappingStrategy current = MappingStrategy.ALL;

    /** One search term, in one column (or all columns when column is negative). */
    public static class SearchCriteria {
        private final String text;
        private final int column;

        public SearchCriteria(String text, int column) {
            this.text = text;
            this.column = column;
        }

        public String getText() {
            return text;
        }

        public int getColumn() {
            return column;
        }
    }

    /** Decides which model rows are shown. */
    public interface MappingStrategy {
        MappingStrategy ALL = (model, row) -> true;

        boolean include(TableModel model, int row);
    }

    public SearchTableModel(TableModel tableModel) {
        this(null, tableModel);
    }

    public SearchTableModel(AdditionalFilter additionalFilter, TableModel tableModel) {
        this.tableModel = tableModel;
        this.additionalFilter = additionalFilter;
        tableModel.addTableModelListener(createTableModelListener());
        recompute();
    }

    protected TableModelListener createTableModelListener() {
        return e -> {
            recompute();
            if (e.getFirstRow() == TableModelEvent.HEADER_ROW) {
                fireTableStructureChanged();
            } else {
                fireTableDataChanged();
            }
        };
    }

    public TableModel getTableModel() {
        return tableModel;
    }

    /** Shows the rows that contain every word of the text in some column. */
    public void search(String searchString) {
        List<SearchCriteria> criteria = new ArrayList<>();
        if (searchString != null) {
            for (String w : searchString.trim().split("\\s+")) {
                if (!w.isEmpty()) {
                    criteria.add(new SearchCriteria(w, -1));
                }
            }
        }
        search(criteria, false);
    }

    /** Shows the rows matching all criteria (or any, with useOr). */
    public void search(List<SearchCriteria> criteria, boolean useOr) {
        List<SearchCriteria> copy = new ArrayList<>(criteria);
        search((model, row) -> {
            if (copy.isEmpty()) {
                return true;
            }
            for (SearchCriteria c : copy) {
                boolean m = matches(model, row, c);
                if (useOr && m) {
                    return true;
                }
                if (!useOr && !m) {
                    return false;
                }
            }
            return !useOr;
        });
    }

    protected void search(MappingStrategy strategy) {
        current = strategy;
        update();
    }

    private static boolean matches(TableModel model, int row, SearchCriteria c) {
        String t = c.getText().toLowerCase(Locale.ROOT);
        for (int col = 0; col < model.getColumnCount(); col++) {
            if (c.getColumn() >= 0 && col != c.getColumn()) {
                continue;
            }
            Object v = model.getValueAt(row, col);
            if (v != null && v.toString().toLowerCase(Locale.ROOT).contains(t)) {
                return true;
            }
        }
        return false;
    }

    /** Re-applies the search and filter. */
    public void update() {
        recompute();
        fireTableDataChanged();
    }

    public void abortSearch() {
        current = MappingStrategy.ALL;
        update();
    }

    private void recompute() {
        List<Integer> r = new ArrayList<>();
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            if ((additionalFilter == null || !additionalFilter.isActive() || additionalFilter.shouldInclude(i)) && current.include(tableModel, i)) {
                r.add(i);
            }
        }
        rows = r;
    }

    public int getModelRow(int row) {
        return rows.get(row);
    }

    public List<Integer> getModelRows() {
        return Collections.unmodifiableList(rows);
    }

    @Override
    public int getRowCount() {
        return rows.size();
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
    public Object getValueAt(int row, int column) {
        return tableModel.getValueAt(rows.get(row), column);
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return tableModel.isCellEditable(rows.get(row), column);
    }

    @Override
    public void setValueAt(Object value, int row, int column) {
        tableModel.setValueAt(value, rows.get(row), column);
    }
}
