// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithm;

import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import javax.swing.JOptionPane;

// Tells about a licence problem: a message dialog, or the error stream without a display.
public class NetworkLicenseProblemDisplay {
    private final Frame owner;
    private String text = "";

    public NetworkLicenseProblemDisplay(Frame owner) {
        this.owner = owner;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void init() {
    }

    public void setVisible(boolean visible) {
        if (!visible) {
            return;
        }
        if (GraphicsEnvironment.isHeadless()) {
            System.err.println("Licence problem: " + text);
        } else {
            JOptionPane.showMessageDialog(owner, text, "Licence problem", JOptionPane.WARNING_MESSAGE);
        }
    }
}
