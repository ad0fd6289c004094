// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.control.importer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The groups an import strategy made of the files. */
public class ImportIterateGrouping<F extends FileToImport> {
    private final List<ImportIterateGroup<F>> groups;

    public ImportIterateGrouping(List<? extends ImportIterateGroup<F>> groups) {
        this.groups = Collections.unmodifiableList(new ArrayList<>(groups));
    }

    public List<? extends ImportIterateGroup<F>> getGroups() {
        return groups;
    }
}
