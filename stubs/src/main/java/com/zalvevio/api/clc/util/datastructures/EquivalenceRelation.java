// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.util.datastructures;

/** A partition of 0..n-1 into classes that can be joined. */
public interface EquivalenceRelation {
    /** The representative of the class of i. */
    int getCanonical(int i);

    /** Joins the classes of a and b; returns the new representative. */
    int join(int a, int b);

    int getClassCount();
}
