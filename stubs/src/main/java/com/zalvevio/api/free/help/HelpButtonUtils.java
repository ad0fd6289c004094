// Stand-in for the absent workbench host.
package com.zalvevio.api.free.help;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;
import javax.swing.AbstractButton;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

public final class HelpButtonUtils {
    private HelpButtonUtils() {
    }

    // F1 in the window presses its help button.
    public static void enableHelpKeyShortcut(JRootPane rootPane, final AbstractButton helpButton) {
        rootPane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "help");
        rootPane.getActionMap().put("help", new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override
            public void actionPerformed(ActionEvent e) {
                helpButton.doClick();
            }
        });
    }
}
