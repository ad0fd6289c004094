// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.busy;

public abstract class BusyRunnerInput {
}
