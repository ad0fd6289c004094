// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

// A simple table object: a header, column names and rows of cell values.
public class GeneralClcTabular extends ClcObject {
    private final String header;
    private final List<String> columnNames;
    private final List<Object[]> rows;

    protected GeneralClcTabular(String name, String header, List<String> columnNames, List<Object[]> rows) {
        super(name);
        this.header = header;
        this.columnNames = columnNames;
        this.rows = rows;
    }

    public static Builder createBuilder(String name, String header, String[] columnNames) {
        return new Builder(name, header, columnNames);
    }

    public String getHeader() {
        return header;
    }

    public List<String> getColumnNames() {
        return Collections.unmodifiableList(columnNames);
    }

    public int getRowCount() {
        return rows.size();
    }

    public Object getValueAt(int row, int column) {
        return rows.get(row)[column];
    }

    @Override
    public GeneralClcTabular createObject() {
        return copyBaseInto(new GeneralClcTabular(getName(), header, columnNames, new ArrayList<>(rows)));
    }

    public static class Builder {
        private final String name;
        private final String header;
        private final List<String> columnNames;
        private final List<Object[]> rows = new ArrayList<>();

        Builder(String name, String header, String[] columnNames) {
            this.name = name;
            this.header = header;
            this.columnNames = Arrays.asList(columnNames.clone());
        }

        public Builder addRow(Object... cells) {
            rows.add(cells.clone());
            return this;
        }

        public GeneralClcTabular finish() {
            return new GeneralClcTabular(name, header, columnNames, new ArrayList<>(rows));
        }
    }
}
