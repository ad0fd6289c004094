// Stand-in for the absent workbench host.
package com.zalvevio.api.base.math.misc;

/** Two ints; ordered by n1, then n2. */
public class DoubleInt implements Comparable<DoubleInt> {
    public int n1;
    public int n2;

    public DoubleInt(int n1, int n2) {
        this.n1 = n1;
        this.n2 = n2;
    }

    @Override
    public int compareTo(DoubleInt o) {
        int c = Integer.compare(n1, o.n1);
        return c != 0 ? c : Integer.compare(n2, o.n2);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DoubleInt && ((DoubleInt) o).n1 == n1 && ((DoubleInt) o).n2 == n2;
    }

    @Override
    public int hashCode() {
        return n1 * 31 + n2;
    }

    @Override
    public String toString() {
        return "(" + n1 + ", " + n2 + ")";
    }
}
