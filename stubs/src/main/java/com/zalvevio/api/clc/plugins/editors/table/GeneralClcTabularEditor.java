// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.table;

import com.zalvevio.api.free.datatypes.GeneralClcTabular;
import com.zalvevio.api.free.editors.framework.RepaintableTableModel;

/** The workbench's own table view of a table object: its columns and rows. */
public class GeneralClcTabularEditor extends GeneralTableEditor {
    private static final long serialVersionUID = 1L;

    @Override
    protected RepaintableTableModel createTableModel() {
        GeneralClcTabular tabular = (GeneralClcTabular) clcTabular;
        return new RepaintableTableModel() {
            private static final long serialVersionUID = 1L;

            @Override
            public int getRowCount() {
                return tabular.getRowCount();
            }

            @Override
            public int getColumnCount() {
                return tabular.getColumnNames().size();
            }

            @Override
            public String getColumnName(int column) {
                return tabular.getColumnNames().get(column);
            }

            @Override
            public Object getValueAt(int row, int column) {
                return tabular.getValueAt(row, column);
            }
        };
    }

    public String getName() {
        return "Table";
    }

    @Override
    public boolean canEdit(Class<?>[] types) {
        return types != null && types.length == 1 && GeneralClcTabular.class.isAssignableFrom(types[0]);
    }
}
