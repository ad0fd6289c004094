// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.components;

import javax.swing.JComponent;
import javax.swing.JTextArea;
import javax.swing.UIManager;

public final class MultiLineLabels {
    private MultiLineLabels() {
    }

    /** A read-only, wrapping, label-like text area. */
    public static JTextArea create(String text) {
        JTextArea area = new JTextArea(text);
        area.setEditable(false);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        area.setOpaque(false);
        area.setFont(UIManager.getFont("Label.font"));
        area.setBorder(null);
        return area;
    }
}
