// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components.fileselector;

import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.free.gui.components.FileBrowser;

import javax.swing.JComponent;
import java.awt.Window;
import java.util.List;

/** Selects files; the stand-in offers local files only. */
public class MultiSourceFileSelector {
    private final BrowserFilter filter;
    private final FileBrowser browser;

    public MultiSourceFileSelector(BrowserFilter filter) {
        this.filter = filter;
        this.browser = new FileBrowser(FileBrowser.SelectionMode.FILES_ONLY,
                filter == null || filter.getFileFilter() == null ? null : filter);
        browser.setMultipleSelection(filter == null || !filter.isSingleSelection());
    }

    public BrowserFilter getFilter() {
        return filter;
    }

    public JComponent getView() {
        return browser;
    }

    public List<ClcUrlBean> getSelectedFiles() {
        return browser.getSelectedUrls();
    }

    /** Sets the selection; the flag (whether to tell listeners) is implied, listeners are always told. */
    public void setSelectedFiles(List<ClcUrlBean> files, boolean notify) {
        browser.setSelectedUrls(files);
    }

    public FileSelectorDialog createFileSelectorDialog(Window owner) {
        return new FileSelectorDialog(owner, browser);
    }
}
