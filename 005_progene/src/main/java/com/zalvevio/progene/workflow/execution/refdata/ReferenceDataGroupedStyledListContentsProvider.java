/*
 * Builds the grouped list contents for reference data sets and keeps an optional filtered view of
 * them. updateGroups turns each workflow group into a list group with one entry per data set, and
 * it discards any filter. applyFilter builds a filtered copy, and clearFilter drops it. Both
 * report whether the visible groups or entries changed, judged by isDifference. getGroups serves
 * the filtered view while one exists. findEntry always searches the full, unfiltered groups.
 */
package com.zalvevio.progene.workflow.execution.refdata;

import com.zalvevio.api.clc.gui.listing.GroupedStyledListContentsProvider;
import com.zalvevio.api.clc.gui.listing.StyledListEntryModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * Implements the contents provider for the styled list.
 *
 */
class ReferenceDataGroupedStyledListContentsProvider implements GroupedStyledListContentsProvider<ReferenceDataStyledListGroupModel, ReferenceDataStyledListEntryModel> {

    /**
     * Each entry gets this model so it can ask about data set availability when it is drawn.
     */
    private final WorkflowReferenceDataSetStepModel model;
    /**
     * Starts as an empty list, so getGroups, findEntry and applyFilter work before updateGroups is
     * first called.
     */
    private List<ReferenceDataStyledListGroupModel> groups = Collections.emptyList();
    /**
     * Set by applyFilter; reset to null by updateGroups and clearFilter.
     */
    private List<FilteredReferenceDataStyledListGroupModel> filteredGroups; // null means unfiltered

    public ReferenceDataGroupedStyledListContentsProvider(WorkflowReferenceDataSetStepModel model) {
        this.model = model;
    }

    /**
     * The filtered view, when present, hides the full list from the list widget.
     */
    public List<? extends ReferenceDataStyledListGroupModel> getGroups() {
        if (filteredGroups != null) {
            return filteredGroups;
        }
        return groups;
    }

    @Override
    public List<? extends ReferenceDataStyledListEntryModel> getEntries(ReferenceDataStyledListGroupModel group) {
        return group.getEntries();
    }

    /**
     * Counts the visible groups. A filter that leaves only one group makes this true even if more
     * groups exist.
     */
    public boolean isSingletonGroup() {
        return getGroups().size() == 1;
    }

    /**
     * Updates the information about the available reference data sets.
     * @param groups New groups and entries.
     */
    public void updateGroups(Collection<WorkflowReferenceDataSetGroup> groups) {
        List<ReferenceDataStyledListGroupModel> newGroups = new ArrayList<>(groups.size());
        for (WorkflowReferenceDataSetGroup wfGroup : groups) {
            // Data sets from nested groups are flattened into this one group's entry list; nested
            // groups do not become separate list groups.
            Collection<WorkflowReferenceDataSet> wfDataSets = wfGroup.getDataSetsRecursive();

            List<ReferenceDataStyledListEntryModel> entries = new ArrayList<>(wfDataSets.size());
            for (WorkflowReferenceDataSet wfDataSet : wfDataSets) {
                ReferenceDataStyledListEntryModel entryModel = new ReferenceDataStyledListEntryModel(wfDataSet, model);
                entries.add(entryModel);
            }

            ReferenceDataStyledListGroupModel group = new ReferenceDataStyledListGroupModel(wfGroup, entries);
            newGroups.add(group);
        }

        // New entry objects replace the old ones, so the old filtered groups would point at stale
        // entries. The filter is dropped rather than reapplied, and a caller wanting it kept must
        // call applyFilter again.
        this.groups = newGroups;
        this.filteredGroups = null;
    }

    /**
     * Finds an entry corresponding to the specified data set.
     * @param dataset Data set to find corresponding list entry model for.
     * @return Entry corresponding to this data set or null if not found.
     */
    public ReferenceDataStyledListEntryModel findEntry(WorkflowReferenceDataSet dataset) {
        // Walks the full groups rather than getGroups, so an entry hidden by the current filter is
        // still found. Returns the first entry whose data set matches by isSameAs.
        for (ReferenceDataStyledListGroupModel group : groups) {
            List<ReferenceDataStyledListEntryModel> entries = group.getEntries();
            for (ReferenceDataStyledListEntryModel entry : entries) {
                if (entry.isForDataset(dataset)) {
                    return entry;
                }
            }
        }
        return null;
    }

    /**
     * Entries of any other type, and null, yield null.
     */
    public <E extends StyledListEntryModel> WorkflowReferenceDataSet getDataSetForEntry(E entry) {
        if (entry instanceof ReferenceDataStyledListEntryModel) {
            return ((ReferenceDataStyledListEntryModel)entry).getDataset();
        }
        return null;
    }

    public boolean clearFilter() {
        if (filteredGroups != null) {
            // The comparison runs before the filter is dropped. For example, a filter that matched
            // every entry gives false here, because clearing it changes nothing visible.
            boolean difference = isDifference(filteredGroups, groups);
            filteredGroups = null;
            return difference;
        }
        return false;
    }

    public boolean applyFilter(Predicate<WorkflowReferenceDataSet> filter) {
        // Always filters from the full groups, never from a previous filter result. Example:
        // groups A(x, y) and B(z) with a filter accepting only x give [A(x)].
        List<FilteredReferenceDataStyledListGroupModel> newFilteredGroups = new ArrayList<>(groups.size());
        for (ReferenceDataStyledListGroupModel group : groups) {
            List<ReferenceDataStyledListEntryModel> entries = group.getEntries();

            List<ReferenceDataStyledListEntryModel> filteredEntries = new ArrayList<>(entries.size());
            for (ReferenceDataStyledListEntryModel entry : entries) {
                WorkflowReferenceDataSet wfDataSet = entry.getDataset();
                if (filter.test(wfDataSet)) {
                    filteredEntries.add(entry);
                }
            }

            // Groups with no matching entries are left out entirely, so B in that example
            // disappears.
            if (filteredEntries.size() > 0) {
                WorkflowReferenceDataSetGroup wfGroup = group.getGroup();
                FilteredReferenceDataStyledListGroupModel filteredGroup = new FilteredReferenceDataStyledListGroupModel(wfGroup, filteredEntries);
                newFilteredGroups.add(filteredGroup);
            }
        }
        // The new result is compared with what is currently shown, whether that is a previous
        // filter result or the full list.
        List<? extends ReferenceDataStyledListGroupModel> oldGroups;
        if (filteredGroups != null) {
            oldGroups = filteredGroups;
        }
        else {
            oldGroups = groups;
        }
        this.filteredGroups = newFilteredGroups;

        return isDifference(oldGroups, newFilteredGroups);
    }

    /**
     * Compares two lists of groups to determine if they are different in any way.
     * @param lhs First list.
     * @param rhs Second list.
     * @return True if the lists are not the same.
     */
    private static boolean isDifference(List<? extends ReferenceDataStyledListGroupModel> lhs, List<? extends ReferenceDataStyledListGroupModel> rhs) {
        // Order matters: the same groups in a different order count as a difference. Groups are
        // compared by their wrapped workflow group and entries by their data set, so a change in
        // availability alone is not reported.
        if (lhs.size() != rhs.size()) {
            return true;
        }
        for (int i = 0; i < lhs.size(); ++i) {
            ReferenceDataStyledListGroupModel lhsGroup = lhs.get(i);
            ReferenceDataStyledListGroupModel rhsGroup = rhs.get(i);
            if (!lhsGroup.isSameAs(rhsGroup)) {
                return true;
            }
            List<ReferenceDataStyledListEntryModel> lhsEntries = lhsGroup.getEntries();
            List<ReferenceDataStyledListEntryModel> rhsEntries = rhsGroup.getEntries();
            if (lhsEntries.size() != rhsEntries.size()) {
                return true;
            }
            for (int j = 0; j < lhsEntries.size(); ++j) {
                ReferenceDataStyledListEntryModel lhsEntry = lhsEntries.get(j);
                ReferenceDataStyledListEntryModel rhsEntry = rhsEntries.get(j);
                if (!lhsEntry.isSameAs(rhsEntry)) {
                    return true;
                }
            }
        }
        return false;
    }
}
