// Stand-in for the absent workbench host.
package com.zalvevio.api.base.persistence.model;

import com.zalvevio.api.base.persistence.PersistenceException;

import javax.swing.SwingUtilities;

/** Receives the end of a persistence operation on the event thread. */
public abstract class VoidResultHandlerEventThread {
    protected abstract void handleResult();

    protected void handleException(PersistenceException e) {
    }

    public final void done() {
        SwingUtilities.invokeLater(this::handleResult);
    }

    public final void failed(final PersistenceException e) {
        SwingUtilities.invokeLater(() -> handleException(e));
    }
}
