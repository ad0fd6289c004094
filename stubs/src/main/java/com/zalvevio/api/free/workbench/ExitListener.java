// Stand-in for the absent workbench host.
package com.zalvevio.api.free.workbench;

/** Told when the workbench is about to exit (may veto) and when it exits. */
public interface ExitListener {
    void prepareExit() throws ExitVetoException;

    void exit();
}
