// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm;

/** How many connections a channel takes. */
public enum Multiplicity {
    ONE(1, 1), ZERO_OR_ONE(0, 1), AT_LEAST_ONE(1, Integer.MAX_VALUE), AT_LEAST_TWO(2, Integer.MAX_VALUE),
    ZERO_OR_MORE(0, Integer.MAX_VALUE);

    private final int lower;
    private final int upper;

    Multiplicity(int lower, int upper) {
        this.lower = lower;
        this.upper = upper;
    }

    public Integer getLowerBound() {
        return lower;
    }

    public Integer getUpperBound() {
        return upper;
    }
}
