// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.parameter;

import java.util.Objects;

/** A named group of parameters shown together; groups nest by parent. */
public final class ParameterGroup {
    /** Parameters never shown. */
    public static final ParameterGroup HIDDEN = new ParameterGroup("hidden", "Hidden", null);
    /** The top group. */
    public static final ParameterGroup ROOT = new ParameterGroup(null, null, null);

    private final String id;
    private final String title;
    private final ParameterGroup parent;

    public ParameterGroup(String id, String title, ParameterGroup parent) {
        this.id = id;
        this.title = title;
        this.parent = parent;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public ParameterGroup getParent() {
        return parent;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ParameterGroup && Objects.equals(id, ((ParameterGroup) o).id)
            && Objects.equals(parent, ((ParameterGroup) o).parent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, parent);
    }

    @Override
    public String toString() {
        return title == null ? String.valueOf(id) : title;
    }
}
