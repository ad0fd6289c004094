// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components;

import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import javax.swing.Icon;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableModel;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** A table of elements: column 0 the icon, column 1 the element (shown by name). Rows can be moved. */
public class PersistenceStructureTable extends ClcTable implements ObjectMoveable {
    private static final long serialVersionUID = 1L;

    private final DefaultTableModel model;

    public PersistenceStructureTable(WorkbenchManager manager, String name) {
        super(manager, new DefaultTableModel(new Object[] {"", "Name"}, 0) {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean isCellEditable(int row, int column) {
                return false;
            }

            @Override
            public Class<?> getColumnClass(int column) {
                return column == 0 ? Icon.class : Object.class;
            }
        });
        this.model = (DefaultTableModel) getModel();
        setName(name);
        getColumnModel().getColumn(0).setMaxWidth(24);
        setDefaultRenderer(Object.class, new DefaultCLCTableCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            protected void setValue(Object value) {
                super.setValue(value instanceof PersistenceStructure ? ((PersistenceStructure) value).getName() : value);
            }
        });
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && rowAtPoint(e.getPoint()) >= 0) {
                    rowDoubleClicked(rowAtPoint(e.getPoint()));
                }
            }
        });
    }

    public void addObject(PersistenceStructure structure) {
        model.addRow(new Object[] {structure.getIcon(), structure});
    }

    public void removeAllRows() {
        model.setRowCount(0);
    }

    /** Called on a double click; does nothing by default. */
    protected void rowDoubleClicked(int row) {
    }

    @Override
    public void moveSelectedUp() {
        int[] rows = getSelectedRows();
        if (rows.length == 0 || rows[0] == 0) {
            return;
        }
        model.moveRow(rows[0], rows[rows.length - 1], rows[0] - 1);
        getSelectionModel().setSelectionInterval(rows[0] - 1, rows[rows.length - 1] - 1);
    }

    @Override
    public void moveSelectedDown() {
        int[] rows = getSelectedRows();
        if (rows.length == 0 || rows[rows.length - 1] == model.getRowCount() - 1) {
            return;
        }
        model.moveRow(rows[0], rows[rows.length - 1], rows[0] + 1);
        getSelectionModel().setSelectionInterval(rows[0] + 1, rows[rows.length - 1] + 1);
    }

    @Override
    public void setSelectionMode(int selectionMode) {
        super.setSelectionMode(selectionMode == ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
                ? ListSelectionModel.SINGLE_INTERVAL_SELECTION : selectionMode);
    }
}
