// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components.fileselector;

import javax.swing.filechooser.FileFilter;
import java.io.File;

/** Which files a file selector offers and where from; as a FileFilter it accepts what its file filter accepts. */
public class BrowserFilter extends FileFilter {
    private FileFilter fileFilter;
    private boolean singleSelection;
    private boolean localLocations = true;
    private boolean serverLocations;
    private boolean cloudLocations;
    private Object remoteFileAccountRestrictor;

    public FileFilter getFileFilter() {
        return fileFilter;
    }

    public boolean isSingleSelection() {
        return singleSelection;
    }

    @Override
    public boolean accept(File f) {
        return fileFilter == null || fileFilter.accept(f);
    }

    @Override
    public String getDescription() {
        return fileFilter == null ? "All files" : fileFilter.getDescription();
    }

    public static final class Builder {
        private final BrowserFilter filter = new BrowserFilter();

        public Builder forSingleSelection() {
            filter.singleSelection = true;
            return this;
        }

        public Builder includeLocalLocations(boolean include) {
            filter.localLocations = include;
            return this;
        }

        public Builder includeServerLocations(boolean include) {
            filter.serverLocations = include;
            return this;
        }

        public Builder includeCloudLocations(boolean include) {
            filter.cloudLocations = include;
            return this;
        }

        public Builder withRemoteFileAccountRestrictor(Object restrictor) {
            filter.remoteFileAccountRestrictor = restrictor;
            return this;
        }

        public Builder withFileFilter(FileFilter fileFilter) {
            filter.fileFilter = fileFilter;
            return this;
        }

        public BrowserFilter build() {
            return filter;
        }

        public MultiSourceFileSelector createFileSelector() {
            return new MultiSourceFileSelector(build());
        }
    }
}
