// Stand-in for the absent workbench host.
package com.zalvevio.api.base.process;

/** Told when a process changes state. */
public interface ProcessListener {
    void currentProcessStateChanged(ClcProcess process);
}
