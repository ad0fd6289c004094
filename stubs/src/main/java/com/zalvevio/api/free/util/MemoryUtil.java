// Stand-in for the absent workbench host.
package com.zalvevio.api.free.util;

import com.zalvevio.api.free.workbench.WorkbenchManager;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public final class MemoryUtil {
    private MemoryUtil() {
    }

    public static MemoryHandler createMemoryHandler(WorkbenchManager manager, String message) {
        return new MemoryHandler(message);
    }

    // Runs work and tells the user, with the given message, if it ran out of memory.
    public static final class MemoryHandler {
        private final String message;

        MemoryHandler(String message) {
            this.message = message;
        }

        public void handle(Runnable work) {
            try {
                work.run();
            } catch (OutOfMemoryError e) {
                System.gc();
                SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, message, "Out of memory",
                        JOptionPane.ERROR_MESSAGE));
            }
        }
    }
}
