// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;

/** Null-safe helpers. */
public final class Null {
    private Null() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmpty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean isEmpty(Object[] a) {
        return a == null || a.length == 0;
    }

    public static boolean isEmpty(double[] a) {
        return a == null || a.length == 0;
    }

    public static boolean isEmpty(int[] a) {
        return a == null || a.length == 0;
    }

    /** Throws a NullPointerException when any argument is null. */
    public static void check(Object... objects) {
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] == null) {
                throw new NullPointerException("Argument " + (i + 1) + " is null");
            }
        }
    }

    /** True when no argument is null. */
    public static boolean notNull(Object... objects) {
        if (objects == null) {
            return false;
        }
        for (Object o : objects) {
            if (o == null) {
                return false;
            }
        }
        return true;
    }

    /** The value, or the alternative when the value is null. */
    public static <T> T cond(T value, T alternative) {
        return value != null ? value : alternative;
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /** Compares with nulls first. */
    public static <T extends Comparable<? super T>> int compare(T a, T b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return a.compareTo(b);
    }

    public static String valueOf(String s) {
        return s == null ? "" : s;
    }

    public static boolean valueOf(Boolean b) {
        return b != null && b;
    }

    public static <T> T firstFromCollection(Collection<? extends T> c) {
        return c == null || c.isEmpty() ? null : c.iterator().next();
    }
}
