// Stand-in for the absent workbench host.
package com.zalvevio.api.free.datatypes;

public class ClcPair {
    private final Object first;
    private final Object second;

    public ClcPair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public Object getFirst() {
        return first;
    }

    public Object getSecond() {
        return second;
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
