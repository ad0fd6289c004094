// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.control.importer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Files imported together (one iteration). */
public class ImportIterateGroup<F extends FileToImport> {
    private final String name;
    private final List<F> files;

    public ImportIterateGroup(String name, List<F> files) {
        this.name = name;
        this.files = Collections.unmodifiableList(new ArrayList<>(files));
    }

    public String getName() {
        return name;
    }

    public List<F> getFiles() {
        return files;
    }
}
