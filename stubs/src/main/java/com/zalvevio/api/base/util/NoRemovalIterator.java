// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util;

import java.util.Iterator;

/** An iterator that does not support remove(). */
public interface NoRemovalIterator<T> extends Iterator<T> {
    static <T> NoRemovalIterator<T> of(final Iterator<? extends T> it) {
        return new NoRemovalIterator<T>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public T next() {
                return it.next();
            }
        };
    }
}
