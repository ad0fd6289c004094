// Stand-in for the absent workbench host.
package com.zalvevio.framework.license.wizard;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import javax.swing.JOptionPane;

// Licences cannot be obtained here: the wizard only says so (on the error stream without a display).
public class LicenseWizardDialog {
    private final Frame owner;
    private final Object descriptor;

    public LicenseWizardDialog(Frame owner, Object descriptor, boolean modal) {
        this.owner = owner;
        this.descriptor = descriptor;
    }

    public void showWizard() {
        String message = "No license can be obtained for " + descriptor + ".";
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println(message);
        } else {
            JOptionPane.showMessageDialog(owner, message, "License", JOptionPane.WARNING_MESSAGE);
        }
    }
}
