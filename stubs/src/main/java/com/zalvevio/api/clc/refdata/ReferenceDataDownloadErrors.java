// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.refdata;

import java.awt.Component;
import javax.swing.JOptionPane;

public final class ReferenceDataDownloadErrors {
    private ReferenceDataDownloadErrors() {
    }

    public static void showDownloadError(Component parent, Exception e) {
        JOptionPane.showMessageDialog(parent, "Reference data could not be downloaded: " + e.getMessage(), "Download failed",
                JOptionPane.ERROR_MESSAGE);
    }
}
