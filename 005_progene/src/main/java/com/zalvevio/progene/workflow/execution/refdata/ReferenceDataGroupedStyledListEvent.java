package com.zalvevio.progene.workflow.execution.refdata;

import com.zalvevio.api.base.math.misc.Pair;
import com.zalvevio.api.clc.gui.listing.GroupedStyledListEvent;

import java.util.Collection;

/**
 * Implements an event to notify that the content of the styled list has changed.
 *
 */
class ReferenceDataGroupedStyledListEvent implements GroupedStyledListEvent<ReferenceDataStyledListGroupModel, ReferenceDataStyledListEntryModel> {

    /**
     * Added entries are paired with their group; deleted and changed entries carry no group.
     */
    private final Collection<Pair<ReferenceDataStyledListGroupModel, ReferenceDataStyledListEntryModel>> added;
    private final Collection<ReferenceDataStyledListEntryModel> deleted;
    private final Collection<ReferenceDataStyledListEntryModel> changed;

    /**
     * Creates an event containing the specified entry modifications.
     * @param added Added entries.
     * @param deleted Deleted entries.
     * @param changed Changed entries.
     */
    ReferenceDataGroupedStyledListEvent(Collection<Pair<ReferenceDataStyledListGroupModel, ReferenceDataStyledListEntryModel>> added, Collection<ReferenceDataStyledListEntryModel> deleted, Collection<ReferenceDataStyledListEntryModel> changed) {
        // The collections are kept as passed, not copied, so later changes by the caller show in
        // the getters, and null is returned as given.
        this.added = added;
        this.deleted = deleted;
        this.changed = changed;
    }

    public Collection<Pair<ReferenceDataStyledListGroupModel, ReferenceDataStyledListEntryModel>> getAddedEntries() {
        return added;
    }

    public Collection<ReferenceDataStyledListEntryModel> getDeletedEntries() {
        return deleted;
    }

    public Collection<ReferenceDataStyledListEntryModel> getChangedEntries() {
        return changed;
    }
}
