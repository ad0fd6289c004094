// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components;

import com.zalvevio.api.free.gui.CLCStyles;

import javax.swing.JTable;
import java.awt.Component;

/** Marks cells that have a validation message: red text and the message as tooltip. */
public abstract class ShowValidationMessageTableCellRenderer extends ClcTable.DefaultCLCTableCellRenderer {
    private static final long serialVersionUID = 1L;

    /** The message for the cell, or null when its value is valid. */
    protected abstract String getValidateMessage(Object value, int rowIndex, int columnIndex);

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
            int row, int column) {
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        String message = getValidateMessage(value, table.convertRowIndexToModel(row), table.convertColumnIndexToModel(column));
        c.setForeground(message == null ? table.getForeground() : CLCStyles.COLOR_ERROR);
        if (message != null) {
            setToolTipText(message);
        }
        return c;
    }
}
