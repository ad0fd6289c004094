// Stand-in for the absent workbench host.
package com.zalvevio.api.free.actions.framework;

import com.zalvevio.api.free.workbench.WorkbenchManager;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;
import java.awt.BorderLayout;
import java.io.File;
import java.util.Arrays;
import java.util.stream.Collectors;

/** A field showing chosen local files with a browse button; subclasses configure the chooser and receive the choice. */
public class FileBrowserField extends JPanel {
    private static final long serialVersionUID = 1L;

    protected final WorkbenchManager manager;
    private final JTextField field = new JTextField(20);
    private final JButton browseButton = new JButton("...");
    private File[] selectedFiles = new File[0];

    public FileBrowserField(WorkbenchManager manager) {
        super(new BorderLayout(2, 0));
        this.manager = manager;
        field.setEditable(false);
        add(field, BorderLayout.CENTER);
        add(browseButton, BorderLayout.EAST);
        browseButton.addActionListener(e -> browse());
    }

    private void browse() {
        JFileChooser chooser = new JFileChooser();
        FileFilter filter = getFileFilter();
        if (filter != null) {
            chooser.setFileFilter(filter);
        }
        initFileChooser(chooser);
        if (chooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File[] files = chooser.isMultiSelectionEnabled() ? chooser.getSelectedFiles()
                : new File[] {chooser.getSelectedFile()};
        setSelectedFiles(files);
        objectsSelected(getSelectedFiles());
    }

    /** Configures the chooser before it opens; does nothing by default. */
    protected void initFileChooser(JFileChooser fc) {
    }

    /** The filter the chooser starts with; none by default. */
    protected FileFilter getFileFilter() {
        return null;
    }

    /** Called with the files the user chose; does nothing by default. */
    public void objectsSelected(File[] files) {
    }

    public File[] getSelectedFiles() {
        return selectedFiles.clone();
    }

    public void setSelectedFiles(File[] files) {
        selectedFiles = files == null ? new File[0] : Arrays.stream(files).filter(f -> f != null).toArray(File[]::new);
        field.setText(Arrays.stream(selectedFiles).map(File::getName).collect(Collectors.joining(", ")));
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        field.setEnabled(enabled);
        browseButton.setEnabled(enabled);
    }
}
