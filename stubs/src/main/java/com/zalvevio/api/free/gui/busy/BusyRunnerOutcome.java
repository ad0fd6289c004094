// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.busy;

public enum BusyRunnerOutcome {
    COMPLETED, CANCELLED
}
