// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.parameter;

import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.io.Serializable;
import java.util.Objects;

/** A named url, optionally with the object it stands for. */
public class ClcUrlBeanImpl implements ClcUrlBean, Serializable {
    private static final long serialVersionUID = 1L;
    private final String name;
    private final String url;
    private final transient ClcObject object;

    public ClcUrlBeanImpl(String name, String url) {
        this(name, url, null);
    }

    public ClcUrlBeanImpl(String name, String url, ClcObject object) {
        this.name = name;
        this.url = url;
        this.object = object;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public ClcObject getObject() {
        return object;
    }

    /** The stored element behind the url, when the object is one. */
    public PersistenceStructure getPersistenceStructure() {
        Object o = object;
        return o instanceof PersistenceStructure ? (PersistenceStructure) o : null;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ClcUrlBean && Objects.equals(url, ((ClcUrlBean) o).getUrl())
            && Objects.equals(name, ((ClcUrlBean) o).getName());
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, url);
    }

    @Override
    public String toString() {
        return name;
    }
}
