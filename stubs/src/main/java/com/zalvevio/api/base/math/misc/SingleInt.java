// Stand-in for the absent workbench host.
package com.zalvevio.api.base.math.misc;

/** A mutable int holder. */
public class SingleInt {
    public int n;

    public SingleInt(int n) {
        this.n = n;
    }

    @Override
    public String toString() {
        return String.valueOf(n);
    }
}
