// Stand-in for the absent workbench host.
package com.zalvevio.framework.general;

import java.awt.event.KeyEvent;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

public abstract class WorkbenchManagerImpl {
    // Gives the tabbed pane back the standard ctrl-tab navigation keys.
    public static void restoreTabbedPaneNavigationKeys(JTabbedPane tabs) {
        tabs.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_DOWN_MASK), "navigateNext");
        tabs.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_TAB, KeyEvent.CTRL_DOWN_MASK | KeyEvent.SHIFT_DOWN_MASK), "navigatePrevious");
    }
}
