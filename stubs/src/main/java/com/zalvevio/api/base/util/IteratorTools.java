// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class IteratorTools {
    private IteratorTools() {
    }

    /** The remaining elements as a list. */
    public static <T> List<T> getList(Iterator<? extends T> it) {
        List<T> result = new ArrayList<>();
        while (it.hasNext()) {
            result.add(it.next());
        }
        return result;
    }

    public static <T> Iterator<T> getEmptyIterator() {
        return Collections.emptyIterator();
    }

    public static <S, T> Iterator<T> getMappedIterator(final Iterator<? extends S> it, final Mapper<? super S, ? extends T> mapper) {
        return new Iterator<T>() {
            @Override
            public boolean hasNext() {
                return it.hasNext();
            }

            @Override
            public T next() {
                return mapper.getMappingOf(it.next());
            }
        };
    }

    /**
     * Merges two iterators that are each sorted by the comparator into one sorted run of pairs:
     * {a, null}, {null, b}, or {a, b} when the two next elements compare equal.
     */
    public static <T> Iterator<T[]> getMergingIterator(final Iterator<? extends T> a, final Iterator<? extends T> b,
                                                       final Comparator<? super T> comparator, final Class<T> type) {
        return new Iterator<T[]>() {
            private boolean hasA = a.hasNext();
            private T nextA = hasA ? a.next() : null;
            private boolean hasB = b.hasNext();
            private T nextB = hasB ? b.next() : null;

            @Override
            public boolean hasNext() {
                return hasA || hasB;
            }

            @Override
            @SuppressWarnings("unchecked")
            public T[] next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                T[] pair = (T[]) Array.newInstance(type, 2);
                int c = !hasA ? 1 : !hasB ? -1 : comparator.compare(nextA, nextB);
                if (c <= 0) {
                    pair[0] = nextA;
                    hasA = a.hasNext();
                    nextA = hasA ? a.next() : null;
                }
                if (c >= 0) {
                    pair[1] = nextB;
                    hasB = b.hasNext();
                    nextB = hasB ? b.next() : null;
                }
                return pair;
            }
        };
    }
}
