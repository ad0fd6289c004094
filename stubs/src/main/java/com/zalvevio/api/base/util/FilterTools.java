// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util;

import java.util.Objects;

public final class FilterTools {
    private FilterTools() {
    }

    /** Includes exactly the objects equal to the given one. */
    public static <T> Filter<T> identityFilter(final T target) {
        return o -> Objects.equals(o, target);
    }
}
