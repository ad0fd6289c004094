// Stand-in for the absent workbench host.
package com.zalvevio.api.free.gui.components;

import javax.swing.filechooser.FileSystemView;
import java.io.File;
import java.io.IOException;

/** A plain file system view (no platform shell folders). */
public class SimpleFileSystemView extends FileSystemView {
    @Override
    public File createNewFolder(File containingDir) throws IOException {
        File folder = new File(containingDir, "NewFolder");
        for (int i = 1; folder.exists(); i++) {
            folder = new File(containingDir, "NewFolder" + i);
        }
        if (!folder.mkdir()) {
            throw new IOException("Could not create " + folder);
        }
        return folder;
    }
}
