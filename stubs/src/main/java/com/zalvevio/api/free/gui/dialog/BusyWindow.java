// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.dialog;

import java.awt.Component;

/** A small busy window over the owner while a task runs; returns once the task has finished. */
public final class BusyWindow {
    private BusyWindow() {
    }

    public static void showBusyMessage(String message, Component owner, Runnable runnable) {
        BusyDialog.run(message, owner, null, null, false, runnable);
    }
}
