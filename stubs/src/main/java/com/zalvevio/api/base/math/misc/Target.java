// Stand-in for the absent workbench host.
package com.zalvevio.api.base.math.misc;

/** Receives values. */
public interface Target<T> {
    void put(T value);
}
