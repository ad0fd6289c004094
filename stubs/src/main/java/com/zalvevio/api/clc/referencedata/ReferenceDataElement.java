// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.referencedata;

import com.zalvevio.api.base.process.Activity;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/** An element of a reference data set: a role (e.g. "Reference sequence") filled by one or more items. */
public class ReferenceDataElement implements ReferenceDataEqualityKeyable {
    private final String setId;
    private final String role;
    private final List<ReferenceDataItem> items = new ArrayList<>();
    private final Set<ReferenceDataLocation> availableAt = EnumSet.noneOf(ReferenceDataLocation.class);

    public ReferenceDataElement(String setId, String role, Collection<ReferenceDataItem> items) {
        this.setId = setId;
        this.role = role;
        this.items.addAll(items);
    }

    public String getRole() {
        return role;
    }

    public Collection<? extends ReferenceDataItem> getItems(Activity activity) {
        return Collections.unmodifiableList(items);
    }

    public int getItemCount() {
        return items.size();
    }

    public boolean isAvailable(ReferenceDataLocation location) {
        return availableAt.contains(location);
    }

    public void setAvailable(ReferenceDataLocation location, boolean available) {
        if (available) {
            availableAt.add(location);
        } else {
            availableAt.remove(location);
        }
    }

    @Override
    public ElementEqualityKey getEqualityKey() {
        return new ElementEqualityKey(setId, role);
    }

    public static final class ElementEqualityKey implements ReferenceDataEqualityKey {
        private final String setId;
        private final String role;

        public ElementEqualityKey(String setId, String role) {
            this.setId = setId;
            this.role = role;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof ElementEqualityKey)) {
                return false;
            }
            ElementEqualityKey k = (ElementEqualityKey) o;
            return Objects.equals(setId, k.setId) && Objects.equals(role, k.role);
        }

        @Override
        public int hashCode() {
            return Objects.hash(setId, role);
        }
    }
}
