// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.util.executor;

/** Runs long tasks off the event thread. */
public interface LongRunningExecutor {
    void execute(Runnable task);
}
