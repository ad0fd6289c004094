// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithm;

import javax.swing.JDialog;
import javax.swing.JLabel;
import java.awt.Frame;

// A dialog telling about a network licence problem.
public class NetworkLicenseProblemDisplay extends JDialog {
    private static final long serialVersionUID = 1L;

    private final JLabel label = new JLabel();

    public NetworkLicenseProblemDisplay(Frame owner) {
        super(owner, "Licence problem", true);
    }

    public void setText(String text) {
        label.setText(text);
    }

    public void init() {
        getContentPane().add(label);
        pack();
        setLocationRelativeTo(getOwner());
    }
}
