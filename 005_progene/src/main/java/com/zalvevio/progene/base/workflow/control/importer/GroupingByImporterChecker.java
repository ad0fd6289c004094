package com.zalvevio.progene.base.workflow.control.importer;

import com.zalvevio.api.clc.base.workflow.control.importer.FileToImport;
import com.zalvevio.api.clc.base.workflow.control.importer.ImportIterateGroup;
import com.zalvevio.api.clc.base.workflow.control.importer.ImportIterateGrouping;

/**
 * Checks the grouping an importer made of the files to import.
 */
public final class GroupingByImporterChecker {

    private GroupingByImporterChecker() {
    }

    /**
     * Null when the importer formed at least one group that has files; otherwise the message that
     * says why the files cannot be grouped by the importer.
     */
    public static <F extends FileToImport> String checkProducesAnyGroups(ImportIterateGrouping<F> grouping) {
        if (grouping != null && grouping.getGroups() != null) {
            for (ImportIterateGroup<F> each : grouping.getGroups()) {
                if (each.getFiles() != null && !each.getFiles().isEmpty()) {
                    return null;
                }
            }
        }
        return "The importer did not form any groups of the selected files. Choose another way to group the files into batch units.";
    }
}
