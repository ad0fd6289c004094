// Stand-in for the absent workbench host.
package com.zalvevio.plugins.manager.panels;

import javax.swing.JPanel;

/** A panel built on first use and refreshed each time it is shown again. */
public abstract class InitializablePanel extends JPanel {
    private static final long serialVersionUID = 1L;
    private boolean initialized;

    /** Builds the panel the first time, refreshes it after that. */
    public void prepare() {
        if (!initialized) {
            initialized = true;
            doInit();
        } else {
            doRefresh();
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    protected abstract void doInit();

    protected abstract void doRefresh();
}
