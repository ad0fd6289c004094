// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.framework.update;

/** Work done off the event thread whose result is then applied on it. */
public abstract class AbstractUpdate<T> {
    private volatile boolean valid = true;

    /** Computes the result (off the event thread). */
    public abstract T getResultForRealUpdate() throws Exception;

    /** Applies the result (on the event thread). */
    public abstract void performRealUpdate(T result);

    /** Called when the update was dropped or failed. */
    public abstract void performDummyUpdate();

    public void cleanup() {
    }

    /** False once the update was dropped (invalidated or replaced by a newer one). */
    public boolean isValid() {
        return valid;
    }

    void invalidate() {
        valid = false;
    }
}
