// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components;

import javax.swing.JScrollPane;

/** Helpers for scroll panes. */
public final class ScrollPaneTools {
    private ScrollPaneTools() {
    }

    public static void speedUpVerticalScrolling(JScrollPane scrollPane) {
        scrollPane.getVerticalScrollBar().setUnitIncrement(16);
    }
}
