// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components;

import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBeanImpl;
import com.zalvevio.api.base.util.clcurl.ClcUrlFactory;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** A field showing the chosen local file(s) with a browse button opening a file chooser. */
public class FileBrowser extends JPanel {
    private static final long serialVersionUID = 1L;

    public enum SelectionMode {
        FILES_ONLY(JFileChooser.FILES_ONLY), DIRECTORIES_ONLY(JFileChooser.DIRECTORIES_ONLY),
        FILES_AND_DIRECTORIES(JFileChooser.FILES_AND_DIRECTORIES);

        private final int chooserMode;

        SelectionMode(int chooserMode) {
            this.chooserMode = chooserMode;
        }

        public int getChooserMode() {
            return chooserMode;
        }
    }

    private final SelectionMode mode;
    private final FileFilter fileFilter;
    private final JTextField field = new JTextField(20);
    private final JButton browseButton = new JButton("...");
    private final List<ChangeListener> listeners = new ArrayList<>();
    private final List<ClcUrlBean> selectedUrls = new ArrayList<>();
    private boolean multipleSelection;

    public FileBrowser(SelectionMode mode) {
        this(mode, null);
    }

    public FileBrowser(SelectionMode mode, FileFilter fileFilter) {
        this(mode, fileFilter, false);
    }

    /** The last argument (whether only the filter's files are offered) is implied by giving a filter. */
    public FileBrowser(SelectionMode mode, FileFilter fileFilter, boolean filterOnly) {
        super(new BorderLayout(2, 0));
        this.mode = mode;
        this.fileFilter = fileFilter;
        field.setEditable(false);
        add(field, BorderLayout.CENTER);
        add(browseButton, BorderLayout.EAST);
        browseButton.addActionListener(e -> browse(this));
    }

    /** Opens the file chooser over parent; returns whether the user chose something. */
    public boolean browse(java.awt.Component parent) {
        JFileChooser chooser = new JFileChooser();
        chooser.setFileSelectionMode(mode.getChooserMode());
        chooser.setMultiSelectionEnabled(multipleSelection);
        if (fileFilter != null) {
            chooser.setFileFilter(fileFilter);
        }
        File current = getSelectedFile();
        if (current != null) {
            chooser.setSelectedFile(current);
        }
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        List<ClcUrlBean> urls = new ArrayList<>();
        File[] files = multipleSelection ? chooser.getSelectedFiles() : new File[] {chooser.getSelectedFile()};
        for (File f : files) {
            if (f != null) {
                urls.add(toUrl(f));
            }
        }
        setSelectedUrls(urls);
        return true;
    }

    private static ClcUrlBean toUrl(File file) {
        return new ClcUrlBeanImpl(file.getName(), ClcUrlFactory.getLocalFileUrl(file.getAbsolutePath()).asString());
    }

    private File getSelectedFile() {
        if (selectedUrls.isEmpty()) {
            return null;
        }
        try {
            return ClcUrlFactory.getFileFrom(ClcUrlFactory.castToFileUrl(ClcUrlFactory.createClcUrl(selectedUrls.get(0).getUrl())));
        } catch (Exception e) {
            return null;
        }
    }

    /** Whether browsing may use local files, the server and... ; the stand-in browses local files only. */
    public void setEnabledLocations(boolean local, boolean server, boolean other) {
    }

    /** Whether remote locations are offered; the stand-in offers local files only. */
    public void setRemoteAndUpdate(boolean remote) {
    }

    public void setMultipleSelection(boolean multipleSelection) {
        this.multipleSelection = multipleSelection;
    }

    public ClcUrlBean getSelectedUrl() {
        return selectedUrls.isEmpty() ? null : selectedUrls.get(0);
    }

    public void setSelectedUrl(ClcUrlBean url) {
        List<ClcUrlBean> urls = new ArrayList<>();
        if (url != null) {
            urls.add(url);
        }
        setSelectedUrls(urls);
    }

    public List<ClcUrlBean> getSelectedUrls() {
        return new ArrayList<>(selectedUrls);
    }

    /** Sets the selection and tells the change listeners. */
    public void setSelectedUrls(List<ClcUrlBean> urls) {
        selectedUrls.clear();
        if (urls != null) {
            selectedUrls.addAll(urls);
        }
        field.setText(selectedUrls.stream().map(ClcUrlBean::getName).collect(Collectors.joining(", ")));
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener l : new ArrayList<>(listeners)) {
            l.stateChanged(event);
        }
    }

    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        field.setEnabled(enabled);
        browseButton.setEnabled(enabled);
    }

    @Override
    public void setToolTipText(String text) {
        super.setToolTipText(text);
        field.setToolTipText(text);
    }
}
