// Stand-in for the absent workbench host.
package com.zalvevio.api.base.misc;

/** Follows a task and its sub tasks. */
public interface TaskMonitor {
    void endSubTaskWithSuccess(String title, String message);

    void endSubTaskWithError(String title, String message);
}
