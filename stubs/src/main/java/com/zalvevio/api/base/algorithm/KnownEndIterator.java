// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm;

import java.util.Iterator;

/** An iterator that knows how many elements it gives in all. */
public interface KnownEndIterator<T> extends Iterator<T> {
    int getEnd();
}
