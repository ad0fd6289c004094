// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.util;

/** A counter that refuses to go below zero. */
public class NonNegativeCount {
    private int count;

    public void increment() {
        count++;
    }

    public void decrement() {
        if (count == 0) {
            throw new IllegalStateException("Count is already zero");
        }
        count--;
    }

    public boolean isZero() {
        return count == 0;
    }

    public int get() {
        return count;
    }
}
