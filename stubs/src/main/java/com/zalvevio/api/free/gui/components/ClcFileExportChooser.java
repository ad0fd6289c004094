// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components;

import com.zalvevio.api.free.gui.dialog.ClcMessages;

import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.filechooser.FileSystemView;
import java.awt.Component;
import java.io.File;

/**
 * A save chooser with a suggested file name. Subclasses may take over the name and directory fields
 * through the protected hooks.
 */
public class ClcFileExportChooser extends JFileChooser {
    private static final long serialVersionUID = 1L;

    private static final String ILLEGAL_CHARS = "\\/:*?\"<>|";

    private boolean approved;

    public ClcFileExportChooser(String title, String path, String fileName) {
        this(title, path, fileName, null);
    }

    public ClcFileExportChooser(String title, String path, String fileName, FileSystemView view) {
        super(path, view == null ? FileSystemView.getFileSystemView() : view);
        setDialogTitle(title);
        setDialogType(SAVE_DIALOG);
        if (fileName != null) {
            setSelectedFile(new File(getCurrentDirectory(), fileName));
            updateTextField(null, fileName);
        }
        updateDirectoryField(getCurrentDirectory().getAbsolutePath());
        addPropertyChangeListener(e -> {
            if (DIRECTORY_CHANGED_PROPERTY.equals(e.getPropertyName())) {
                updateDirectoryField(getCurrentDirectory().getAbsolutePath());
            } else if (FILE_FILTER_CHANGED_PROPERTY.equals(e.getPropertyName())) {
                filterUpdated();
            }
        });
    }

    /** Shows the suggested name (in the chooser's own field by default). */
    protected void updateTextField(JTextField field, String objectName) {
        if (field != null) {
            field.setText(objectName);
        }
    }

    protected String getFileNameFromField(JTextField field) {
        return field == null ? null : field.getText();
    }

    protected void updateDirectoryField(String directoryName) {
    }

    protected void filterUpdated() {
    }

    @Override
    public void approveSelection() {
        approved = true;
        super.approveSelection();
    }

    @Override
    public void cancelSelection() {
        approved = false;
        super.cancelSelection();
    }

    /** Whether the user approved (rather than cancelled) the last dialog. */
    public boolean userApproved() {
        return approved;
    }

    /** True when the file does not exist or the user agrees to overwrite it. */
    public static boolean checkForFileExistance(Component parent, File file) {
        if (file == null) {
            return false;
        }
        if (!file.exists()) {
            return true;
        }
        return ClcMessages.showConfirm(parent, "The file " + file.getName() + " already exists. Overwrite it?",
                "File exists", 0) == ClcMessages.YES;
    }

    /** True (after telling the user) when the file name holds characters no file name may hold. */
    public static boolean checkIllegalChars(Component parent, File file) {
        String name = file == null ? "" : file.getName();
        for (char c : name.toCharArray()) {
            if (ILLEGAL_CHARS.indexOf(c) >= 0 || c < ' ') {
                ClcMessages.showError(parent, "Illegal file name", "The file name may not contain " + c);
                return true;
            }
        }
        return false;
    }
}
