// Stand-in for the absent workbench host.
package com.zalvevio.api.base.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/** Accepts folders and files with one of the extensions (case-insensitive). */
public class ClcFileFilter extends FileFilter implements java.io.FileFilter {
    private final String[] extensions;
    private final String description;

    public ClcFileFilter(String[] extensions, String description) {
        this.extensions = extensions.clone();
        this.description = description;
    }

    public String[] getExtensions() {
        return extensions.clone();
    }

    @Override
    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        String name = f.getName().toLowerCase();
        for (String ext : extensions) {
            if (name.endsWith("." + ext.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription() {
        return description;
    }
}
