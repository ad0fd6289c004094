// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components;

import javax.swing.JFileChooser;
import java.io.File;

/** Creates the workbench's file choosers. */
public final class FileChooserFactory {
    private FileChooserFactory() {
    }

    /** Acts on an approved selection before the chooser closes. */
    public interface SelectionApprover {
        void approveSelection(JFileChooser fileChooser);
    }

    public static JFileChooserBuilder begin() {
        return new JFileChooserBuilder();
    }

    /** A save chooser starting in path (the home folder when null) with the file name filled in. */
    public static ClcFileExportChooser getClcFileExportChooser(String title, String path, String fileName) {
        return new ClcFileExportChooser(title, path, fileName);
    }

    public static final class JFileChooserBuilder {
        private File directory;
        private boolean readOnly;
        private SelectionApprover approver;

        public JFileChooserBuilder setDirectory(File directory) {
            this.directory = directory;
            return this;
        }

        public JFileChooserBuilder setDirectory(String directory) {
            this.directory = directory == null ? null : new File(directory);
            return this;
        }

        /** Whether the chooser may not create folders; the stand-in's chooser never creates them itself. */
        public JFileChooserBuilder setReadOnly(boolean readOnly) {
            this.readOnly = readOnly;
            return this;
        }

        public JFileChooserBuilder setSelectionApprover(SelectionApprover approver) {
            this.approver = approver;
            return this;
        }

        public JFileChooser done() {
            SelectionApprover a = approver;
            JFileChooser chooser = new JFileChooser() {
                private static final long serialVersionUID = 1L;

                @Override
                public void approveSelection() {
                    if (a != null) {
                        a.approveSelection(this);
                    }
                    super.approveSelection();
                }

                // Without a display the chooser answers at once: it approves the file it has selected, or is cancelled.
                @Override
                public int showDialog(java.awt.Component parent, String approveButtonText) {
                    if (!java.awt.GraphicsEnvironment.isHeadless()) {
                        return super.showDialog(parent, approveButtonText);
                    }
                    if (getSelectedFile() == null) {
                        return CANCEL_OPTION;
                    }
                    approveSelection();
                    return APPROVE_OPTION;
                }
            };
            if (directory != null) {
                chooser.setCurrentDirectory(directory.isDirectory() ? directory : directory.getParentFile());
                if (directory.isFile()) {
                    chooser.setSelectedFile(directory); // a file path opens the chooser with that file selected
                }
            }
            return chooser;
        }
    }
}
