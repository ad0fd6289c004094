// Stand-in for the absent workbench host.
package com.zalvevio.api.base.math.misc;

import java.util.Objects;

/** An immutable triple. */
public final class Triple<T, U, V> {
    private final T left;
    private final U middle;
    private final V right;

    private Triple(T left, U middle, V right) {
        this.left = left;
        this.middle = middle;
        this.right = right;
    }

    public static <T, U, V> Triple<T, U, V> of(T left, U middle, V right) {
        return new Triple<>(left, middle, right);
    }

    public T left() {
        return left;
    }

    public U middle() {
        return middle;
    }

    public V right() {
        return right;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Triple)) {
            return false;
        }
        Triple<?, ?, ?> t = (Triple<?, ?, ?>) o;
        return Objects.equals(left, t.left) && Objects.equals(middle, t.middle) && Objects.equals(right, t.right);
    }

    @Override
    public int hashCode() {
        return Objects.hash(left, middle, right);
    }
}
