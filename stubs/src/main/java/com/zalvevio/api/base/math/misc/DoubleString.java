// Stand-in for the absent workbench host.
package com.zalvevio.api.base.math.misc;

import java.util.Objects;

/** Two strings. */
public class DoubleString {
    public final String s1;
    public final String s2;

    public DoubleString(String s1, String s2) {
        this.s1 = s1;
        this.s2 = s2;
    }

    public static DoubleString with(String s1, String s2) {
        return new DoubleString(s1, s2);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DoubleString && Objects.equals(s1, ((DoubleString) o).s1) && Objects.equals(s2, ((DoubleString) o).s2);
    }

    @Override
    public int hashCode() {
        return Objects.hash(s1, s2);
    }

    @Override
    public String toString() {
        return "(" + s1 + ", " + s2 + ")";
    }
}
