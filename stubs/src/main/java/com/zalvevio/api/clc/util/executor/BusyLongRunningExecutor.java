// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.util.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs long tasks one at a time in a background thread. */
public final class BusyLongRunningExecutor implements LongRunningExecutor {
    public static final BusyLongRunningExecutor WORKBENCH_INSTANCE = new BusyLongRunningExecutor();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "long-running");
        t.setDaemon(true);
        return t;
    });

    private BusyLongRunningExecutor() {
    }

    @Override
    public void execute(Runnable task) {
        executor.execute(task);
    }
}
