// Stand-in for the absent workbench host.
package com.zalvevio.api.free.workbench;

import javax.swing.JFrame;

/** The workbench main window. */
public class MainFrame extends JFrame {
    private static final long serialVersionUID = 1L;

    public MainFrame() {
        super("Workbench");
    }

    /** Shows a message in the status area; the stand-in logs it to standard error. */
    public void postInformation(String message, boolean important, int millis) {
        System.err.println(message);
    }
}
