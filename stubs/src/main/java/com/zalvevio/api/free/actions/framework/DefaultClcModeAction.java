// Stand-in for the absent workbench host.
package com.zalvevio.api.free.actions.framework;

/** A toggle (mode) action. */
public abstract class DefaultClcModeAction extends DefaultClcAction {
    private static final long serialVersionUID = 1L;
    private boolean mode;

    // Whether the toggle is on (shown as a pressed button or a checked menu item).
    public void setMode(boolean mode) {
        boolean old = this.mode;
        this.mode = mode;
        firePropertyChange("mode", old, mode);
    }

    public boolean getMode() {
        return mode;
    }
}
