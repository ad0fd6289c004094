/*
 * Arranges WorkflowReferenceDataSet objects into a tree of captioned groups, each holding its own
 * data sets and nested subgroups. getDataSetsRecursive flattens one group depth-first, and the
 * static helper applies it to a list of groups and joins the results. The constructor stores the
 * given collections as passed.
 */
package com.zalvevio.progene.workflow.execution.refdata;

import java.util.ArrayList;
import java.util.Collection;

public class WorkflowReferenceDataSetGroup {
    
    private final String caption;
    private final Collection<WorkflowReferenceDataSet> dataSets;
    private final Collection<WorkflowReferenceDataSetGroup> subGroups;

    public WorkflowReferenceDataSetGroup(String caption, Collection<WorkflowReferenceDataSet> dataSets,
            Collection<WorkflowReferenceDataSetGroup> subGroups) {

        this.caption = caption;
        this.dataSets = dataSets;
        this.subGroups = subGroups;
    }

    public String getCaption() {
        return caption;
    }

    public Collection<WorkflowReferenceDataSet> getDataSets() {
        return dataSets;
    }

    public Collection<WorkflowReferenceDataSetGroup> getSubGroups() {
        return subGroups;
    }

    /**
     * The order is this group's own sets first, then each subgroup's flattened sets in iteration
     * order. A set reachable through two paths appears twice.
     */
    public Collection<WorkflowReferenceDataSet> getDataSetsRecursive() {
        // Starts from a new list so that adding the subgroup results never changes this group's
        // own dataSets collection.
        Collection<WorkflowReferenceDataSet> result = new ArrayList<WorkflowReferenceDataSet>(dataSets);
        for (WorkflowReferenceDataSetGroup subGroup : subGroups) {
            Collection<WorkflowReferenceDataSet> forSubGroup = subGroup.getDataSetsRecursive();
            result.addAll(forSubGroup);
        }
        return result;
    }
    /**
     * Example: group A holding a1 with subgroup B holding b1, followed by group C holding c1,
     * gives [a1, b1, c1].
     */
    public static Collection<WorkflowReferenceDataSet> getAllDataSets(Collection<WorkflowReferenceDataSetGroup> groups) {
        Collection<WorkflowReferenceDataSet> result = new ArrayList<WorkflowReferenceDataSet>();
        for (WorkflowReferenceDataSetGroup each : groups) {
            Collection<WorkflowReferenceDataSet> forGroup = each.getDataSetsRecursive();
            result.addAll(forGroup);
        }
        return result;
    }
}
