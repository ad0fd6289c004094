// Stand-in for the absent workbench host.
package com.zalvevio.api.base.math.misc;

/** Three ints; ordered by n1, then n2, then n3. */
public class TripleInt implements Comparable<TripleInt> {
    public int n1;
    public int n2;
    public int n3;

    public TripleInt(int n1, int n2, int n3) {
        this.n1 = n1;
        this.n2 = n2;
        this.n3 = n3;
    }

    @Override
    public int compareTo(TripleInt o) {
        int c = Integer.compare(n1, o.n1);
        if (c == 0) {
            c = Integer.compare(n2, o.n2);
        }
        return c != 0 ? c : Integer.compare(n3, o.n3);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TripleInt && compareTo((TripleInt) o) == 0;
    }

    @Override
    public int hashCode() {
        return (n1 * 31 + n2) * 31 + n3;
    }

    @Override
    public String toString() {
        return "(" + n1 + ", " + n2 + ", " + n3 + ")";
    }
}
