// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.busy;

import com.zalvevio.api.base.process.Activity;

/** A task run by BusyRunner; it reports progress to and checks for stops with the activity. */
@FunctionalInterface
public interface BusyRunnable {
    void run(Activity activity) throws Exception;
}
