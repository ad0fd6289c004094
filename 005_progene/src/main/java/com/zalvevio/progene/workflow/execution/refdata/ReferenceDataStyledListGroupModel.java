/*
 * Wraps one workflow reference data set group together with its list entries. The caption comes
 * from the group. isSameAs compares only the wrapped group object by identity and ignores the
 * entries; the contents provider compares entries separately.
 */
package com.zalvevio.progene.workflow.execution.refdata;

import com.zalvevio.api.clc.gui.listing.StyledListGroupModel;

import java.util.List;

class ReferenceDataStyledListGroupModel implements StyledListGroupModel {
    private final WorkflowReferenceDataSetGroup group;
    private final List<ReferenceDataStyledListEntryModel> entries;

    ReferenceDataStyledListGroupModel(WorkflowReferenceDataSetGroup group, List<ReferenceDataStyledListEntryModel> entries) {
        this.group = group;
        this.entries = entries;
    }

    public WorkflowReferenceDataSetGroup getGroup() {
        return group;
    }

    public List<ReferenceDataStyledListEntryModel> getEntries() {
        return entries;
    }

    /**
     * Two group models that wrap the same workflow group match even if their entry lists differ,
     * for example a filtered group and the full group it came from.
     */
    public boolean isSameAs(StyledListGroupModel otherGroup) {
        if (otherGroup instanceof ReferenceDataStyledListGroupModel) {
            ReferenceDataStyledListGroupModel that = (ReferenceDataStyledListGroupModel)otherGroup;
            if (that.group == this.group) {
                return true;
            }
        }
        return false;
    }

    public String getCaption() {
        return group.getCaption();
    }
}
