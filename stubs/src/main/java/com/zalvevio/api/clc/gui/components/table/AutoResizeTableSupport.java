// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.components.table;

import javax.swing.JScrollPane;
import javax.swing.JTable;

public final class AutoResizeTableSupport {
    private AutoResizeTableSupport() {
    }

    /** Columns fill the width while they fit; a horizontal scroll bar appears when they do not. */
    public static void setup(JScrollPane scrollPane, JTable table) {
        table.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        scrollPane.addComponentListener(new java.awt.event.ComponentAdapter() {
            @Override
            public void componentResized(java.awt.event.ComponentEvent e) {
                boolean fits = table.getPreferredSize().width <= scrollPane.getViewport().getWidth();
                table.setAutoResizeMode(fits ? JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS : JTable.AUTO_RESIZE_OFF);
            }
        });
    }
}
