// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util;

import java.util.Comparator;

public final class CompareTools {
    private CompareTools() {
    }

    /** Orders by name, case-insensitively, nulls first. */
    public static <T extends Named> Comparator<T> byName() {
        return (a, b) -> {
            String x = a == null ? null : a.getName();
            String y = b == null ? null : b.getName();
            if (x == null || y == null) {
                return x == null ? (y == null ? 0 : -1) : 1;
            }
            return x.compareToIgnoreCase(y);
        };
    }
}
