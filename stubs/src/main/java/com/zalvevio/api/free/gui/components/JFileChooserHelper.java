// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components;

import javax.swing.JFileChooser;

/** Helpers for file choosers. */
public final class JFileChooserHelper {
    private JFileChooserHelper() {
    }

    /** Adds quick links to common folders; the stand-in's chooser keeps its own navigation. */
    public static void addQuickNavigationToJFileChooser(JFileChooser chooser) {
    }
}
