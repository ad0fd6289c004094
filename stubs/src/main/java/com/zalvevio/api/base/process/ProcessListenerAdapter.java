// Stand-in for the absent workbench host.
package com.zalvevio.api.base.process;

/** A process listener that ignores everything. */
public abstract class ProcessListenerAdapter implements ProcessListener {
    @Override
    public void currentProcessStateChanged(ClcProcess process) {
    }
}
