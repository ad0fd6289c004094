// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.dialog;

import java.awt.Component;

/** Shows an operation's failure to the user. */
public class GuiExceptionHandler {
    public void showOperationFailedDialog(Component parent, Exception e, String title, String message) {
        ClcMessages.showError(parent, title, message + (e.getMessage() == null ? "" : ": " + e.getMessage()));
    }
}
