package com.zalvevio.progene.base.workflow.export;

import javax.swing.filechooser.FileFilter;
import java.io.File;

/**
 * Helpers for workflow installer files (.cpw).
 */
public final class WorkflowExporter {

    public static final String CPW_EXTENSION = ".cpw";

    private WorkflowExporter() {
    }

    /** The version as users see it, e.g. "1.2". */
    public static String formatVersion(int major, int minor) {
        return major + "." + minor;
    }

    /** Chooser filter for workflow installer files. */
    public static class CPWFileFilter extends FileFilter {

        @Override
        public boolean accept(File f) {
            return f.isDirectory() || f.getName().toLowerCase().endsWith(CPW_EXTENSION);
        }

        @Override
        public String getDescription() {
            return "Workflow installer (" + CPW_EXTENSION + ")";
        }
    }
}
