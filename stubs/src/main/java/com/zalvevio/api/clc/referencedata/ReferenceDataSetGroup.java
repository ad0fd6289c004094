// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.referencedata;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/** A group of reference data sets and sub-groups. */
public class ReferenceDataSetGroup implements ReferenceDataEqualityKeyable {
    private final String caption;
    private final List<ReferenceDataSet> dataSets = new ArrayList<>();
    private final List<ReferenceDataSetGroup> subGroups = new ArrayList<>();

    public ReferenceDataSetGroup(String caption, Collection<ReferenceDataSet> dataSets, Collection<ReferenceDataSetGroup> subGroups) {
        this.caption = caption;
        this.dataSets.addAll(dataSets);
        this.subGroups.addAll(subGroups);
    }

    public String getCaption() {
        return caption;
    }

    public Collection<ReferenceDataSet> getDataSets() {
        return Collections.unmodifiableList(dataSets);
    }

    public Collection<ReferenceDataSetGroup> getSubGroups() {
        return Collections.unmodifiableList(subGroups);
    }

    @Override
    public ReferenceDataEqualityKey getEqualityKey() {
        return new GroupKey(caption);
    }

    private static final class GroupKey implements ReferenceDataEqualityKey {
        private final String caption;

        GroupKey(String caption) {
            this.caption = caption;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof GroupKey && Objects.equals(caption, ((GroupKey) o).caption);
        }

        @Override
        public int hashCode() {
            return Objects.hashCode(caption);
        }
    }
}
