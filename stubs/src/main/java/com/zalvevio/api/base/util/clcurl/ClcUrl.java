// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util.clcurl;

import java.util.Objects;

/** An address of a data object or file; the resource is what the address names (a path or id). */
public abstract class ClcUrl<T> {
    private final String url;

    protected ClcUrl(String url) {
        this.url = url;
    }

    public String asString() {
        return url;
    }

    public abstract T getResource();

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && Objects.equals(url, ((ClcUrl<?>) o).url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }

    @Override
    public String toString() {
        return url;
    }
}
