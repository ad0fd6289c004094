// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.gui.framework.update;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.swing.SwingUtilities;

public final class UpdateManagerFactory {
    private static final UpdateManager INSTANCE = new UpdateManager();

    private UpdateManagerFactory() {
    }

    public static UpdateManager getUpdateManager() {
        return INSTANCE;
    }

    /** Runs posted updates one at a time in the background; a newer post or an invalidation drops older ones of the same owner. */
    public static final class UpdateManager {
        private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "update-manager");
            t.setDaemon(true);
            return t;
        });
        private final Map<Object, AbstractUpdate<?>> current = new IdentityHashMap<>();

        public synchronized <T> void postUpdate(Object owner, AbstractUpdate<T> update) {
            AbstractUpdate<?> previous = current.put(owner, update);
            if (previous != null) {
                previous.invalidate();
            }
            executor.execute(() -> run(owner, update));
        }

        private <T> void run(Object owner, AbstractUpdate<T> update) {
            if (!isCurrent(owner, update)) {
                SwingUtilities.invokeLater(update::performDummyUpdate);
                return;
            }
            try {
                T result = update.getResultForRealUpdate();
                SwingUtilities.invokeLater(() -> {
                    if (isCurrent(owner, update)) {
                        update.performRealUpdate(result);
                    } else {
                        update.performDummyUpdate();
                    }
                });
            } catch (Exception e) {
                SwingUtilities.invokeLater(update::performDummyUpdate);
            }
        }

        private synchronized boolean isCurrent(Object owner, AbstractUpdate<?> update) {
            return current.get(owner) == update;
        }

        public synchronized void invalidateUpdates(Object owner) {
            AbstractUpdate<?> u = current.remove(owner);
            if (u != null) {
                u.invalidate();
                u.cleanup();
            }
        }
    }
}
