// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.editors;

import com.zalvevio.api.free.workbench.WorkbenchManager;
import java.awt.Cursor;
import java.awt.Window;

public final class EditorUtils {
    private EditorUtils() {
    }

    /** Shows a wait cursor while a long change runs on the event thread. */
    public static void startLongRunningOperationInEdt(WorkbenchManager manager, Object owner) {
        Window w = manager == null ? null : manager.getCurrentMainFrame();
        if (w != null) {
            w.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        }
    }

    public static void endLongRunningOperationInEdt(WorkbenchManager manager, Object owner) {
        Window w = manager == null ? null : manager.getCurrentMainFrame();
        if (w != null) {
            w.setCursor(Cursor.getDefaultCursor());
        }
    }
}
