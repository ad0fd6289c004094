// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components.fileselector;

import com.zalvevio.api.free.gui.components.FileBrowser;
import com.zalvevio.api.free.gui.dialog.ClcDialog;

import java.awt.Window;

/** The browse dialog of a MultiSourceFileSelector: a file chooser whose choice becomes the selector's selection. */
public class FileSelectorDialog {
    private final Window owner;
    private final FileBrowser browser;

    FileSelectorDialog(Window owner, FileBrowser browser) {
        this.owner = owner;
        this.browser = browser;
    }

    public ClcDialog.UserResponse showBrowseDialog() {
        return browser.browse(owner) ? ClcDialog.UserResponse.USER_CONFIRMED : ClcDialog.UserResponse.USER_CANCELLED;
    }
}
