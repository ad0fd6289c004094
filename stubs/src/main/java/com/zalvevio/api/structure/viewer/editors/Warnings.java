// Stand-in for the absent workbench host.
package com.zalvevio.api.structure.viewer.editors;

import java.awt.GraphicsEnvironment;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public abstract class Warnings {
    public static void showError(String title, String message) {
        showError(title, message, null);
    }

    public static void showError(String title, String message, Throwable cause) {
        System.err.println(title + ": " + message + (cause == null ? "" : " (" + cause + ")"));
        if (!GraphicsEnvironment.isHeadless()) {
            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(null, message, title, JOptionPane.ERROR_MESSAGE));
        }
    }
}
