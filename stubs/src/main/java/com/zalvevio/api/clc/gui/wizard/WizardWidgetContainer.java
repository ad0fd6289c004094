// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.wizard;

import javax.swing.JComponent;

/** Where wizard widgets put their components. */
public interface WizardWidgetContainer {
    enum Modifier {
        NORMAL, HORZ_EXPAND, HORZ_FILL, BOTH_EXPAND
    }

    void add(JComponent component, Modifier modifier);

    void addLabeled(String label, JComponent component, Modifier modifier);
}
