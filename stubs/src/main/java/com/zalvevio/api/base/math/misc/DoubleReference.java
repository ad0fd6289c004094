// Stand-in for the absent workbench host.
package com.zalvevio.api.base.math.misc;

import java.util.Objects;

/** Two references. */
public class DoubleReference<T, U> {
    public final T r1;
    public final U r2;

    public DoubleReference(T r1, U r2) {
        this.r1 = r1;
        this.r2 = r2;
    }

    public static <T, U> DoubleReference<T, U> with(T r1, U r2) {
        return new DoubleReference<>(r1, r2);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DoubleReference && Objects.equals(r1, ((DoubleReference<?, ?>) o).r1)
            && Objects.equals(r2, ((DoubleReference<?, ?>) o).r2);
    }

    @Override
    public int hashCode() {
        return Objects.hash(r1, r2);
    }
}
