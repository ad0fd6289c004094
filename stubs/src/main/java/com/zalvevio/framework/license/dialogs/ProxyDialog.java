// Stand-in for the absent workbench host.
package com.zalvevio.framework.license.dialogs;

import java.awt.Window;
import javax.swing.JDialog;

// Proxy settings dialog; no network settings are kept here.
public class ProxyDialog extends JDialog {
    public ProxyDialog(Window owner) {
        super(owner, "Proxy Settings");
    }
}
