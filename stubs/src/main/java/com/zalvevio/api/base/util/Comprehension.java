// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util;

import java.util.Collections;
import java.util.Iterator;
import java.util.NoSuchElementException;

public final class Comprehension {
    private Comprehension() {
    }

    /** Runs through each inner iterator in turn. */
    public static <T> Iterator<T> flattenIteratorOfIterators(final Iterator<? extends Iterator<? extends T>> outer) {
        return new Iterator<T>() {
            private Iterator<? extends T> current = Collections.emptyIterator();

            @Override
            public boolean hasNext() {
                while (!current.hasNext() && outer.hasNext()) {
                    current = outer.next();
                }
                return current.hasNext();
            }

            @Override
            public T next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return current.next();
            }
        };
    }
}
