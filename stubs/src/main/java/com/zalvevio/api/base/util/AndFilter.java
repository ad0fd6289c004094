// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Includes what every one of its filters includes. */
public final class AndFilter<T> implements Filter<T> {
    private final List<Filter<? super T>> filters;

    private AndFilter(Collection<? extends Filter<? super T>> filters) {
        this.filters = new ArrayList<>(filters);
    }

    public static <T> AndFilter<T> of(Collection<? extends Filter<? super T>> filters) {
        return new AndFilter<>(filters);
    }

    @Override
    public boolean doesInclude(T object) {
        for (Filter<? super T> f : filters) {
            if (!f.doesInclude(object)) {
                return false;
            }
        }
        return true;
    }
}
