// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.editors.sidepanel;

import java.awt.FlowLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class SidePanelTools {
    private SidePanelTools() {
    }

    public static JComponent createHorizontalButtonPanel(JButton... buttons) {
        JPanel p = new JPanel(new FlowLayout(FlowLayout.LEFT, 3, 0));
        for (JButton b : buttons) {
            p.add(b);
        }
        return p;
    }
}
