// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class CreateSet {
    private CreateSet() {
    }

    @SafeVarargs
    public static <T> Set<T> of(T... elements) {
        return new LinkedHashSet<>(Arrays.asList(elements));
    }

    public static <T> Set<T> from(Iterable<? extends T> elements) {
        Set<T> result = new LinkedHashSet<>();
        if (elements != null) {
            for (T t : elements) {
                result.add(t);
            }
        }
        return result;
    }

    @SafeVarargs
    public static <T> Set<T> asUnionOf(Collection<? extends T>... parts) {
        Set<T> result = new LinkedHashSet<>();
        for (Collection<? extends T> c : parts) {
            if (c != null) {
                result.addAll(c);
            }
        }
        return result;
    }
}
