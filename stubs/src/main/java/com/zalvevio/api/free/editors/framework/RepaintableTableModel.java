// Stand-in for the absent workbench host.
package com.zalvevio.api.free.editors.framework;

import javax.swing.table.AbstractTableModel;

// A table model whose views can be told to redraw.
public abstract class RepaintableTableModel extends AbstractTableModel {
    private static final long serialVersionUID = 1L;

    public void repaint() {
        fireTableDataChanged();
    }
}
