// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class CreateList {
    private CreateList() {
    }

    @SafeVarargs
    public static <T> List<T> of(T... elements) {
        return new ArrayList<>(Arrays.asList(elements));
    }

    public static <T> List<T> from(Iterable<? extends T> elements) {
        List<T> result = new ArrayList<>();
        if (elements != null) {
            for (T t : elements) {
                result.add(t);
            }
        }
        return result;
    }

    @SafeVarargs
    public static <T> List<T> asConcatenationOf(Collection<? extends T>... parts) {
        List<T> result = new ArrayList<>();
        for (Collection<? extends T> c : parts) {
            if (c != null) {
                result.addAll(c);
            }
        }
        return result;
    }
}
