/*
 * Result of grouping imported inputs: the list of named groups plus how they were formed, which is
 * one per file, by the importer's strategy, or one per folder.
 */
package com.zalvevio.progene.workflow.execution;

import java.util.List;

public class ImportFileGroups {
    private final GroupingType groupingType;
    private final List<ImportFileGroup> groups;

    public ImportFileGroups(GroupingType groupingType, List<ImportFileGroup> groups) {
        this.groupingType = groupingType;
        this.groups = groups;
    }

    public GroupingType getGroupingType() {
        return groupingType;
    }

    public List<ImportFileGroup> getGroups() {
        return groups;
    }

    public enum GroupingType {
        PER_FILE,
        BY_IMPORTER,
        PER_FOLDER
    }
}
