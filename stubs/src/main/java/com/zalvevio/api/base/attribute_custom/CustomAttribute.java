// Stand-in for the absent workbench host.
package com.zalvevio.api.base.attribute_custom;

import java.io.Serializable;

/** A user-defined attribute of data elements in a location; ordered by sort key, then description. */
public class CustomAttribute implements Comparable<CustomAttribute>, Serializable {
    private static final long serialVersionUID = 1L;
    private final String id;
    private final String description;
    private final String attributeType;
    private boolean derivable;
    private int sortKey;

    public CustomAttribute(String id, String description, String attributeType) {
        this.id = id;
        this.description = description;
        this.attributeType = attributeType;
    }

    public String getId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    /** The kind of attribute: "Checkbox", "Text", "List", "Number", "Bounded number", ... */
    public String getAttributeType() {
        return attributeType;
    }

    /** Whether derived data elements take over the value. */
    public boolean isDerivable() {
        return derivable;
    }

    public void setDerivable(boolean derivable) {
        this.derivable = derivable;
    }

    public int getSortKey() {
        return sortKey;
    }

    public void setSortKey(int sortKey) {
        this.sortKey = sortKey;
    }

    @Override
    public int compareTo(CustomAttribute o) {
        int c = Integer.compare(sortKey, o.sortKey);
        return c != 0 ? c : String.valueOf(description).compareTo(String.valueOf(o.description));
    }

    @Override
    public String toString() {
        return description;
    }
}
