// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui;

/** One column of a table of rows of type T. */
public abstract class ColumnInfo<T> {
    public abstract String getColumnName();

    public abstract Object getValue(T row);

    public Class<?> getColumnClass() {
        return Object.class;
    }
}
