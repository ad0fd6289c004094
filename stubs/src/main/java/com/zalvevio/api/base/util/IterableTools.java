// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util;

import com.zalvevio.api.base.math.misc.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class IterableTools {
    protected IterableTools() {
    }

    /** The first element the filter includes, or null. */
    public static <T> T filter(Iterable<? extends T> items, Filter<? super T> filter) {
        if (items != null) {
            for (T t : items) {
                if (filter.doesInclude(t)) {
                    return t;
                }
            }
        }
        return null;
    }

    public static <T> List<T> getFilteredList(Iterable<? extends T> items, Filter<? super T> filter) {
        List<T> result = new ArrayList<>();
        if (items != null) {
            for (T t : items) {
                if (filter.doesInclude(t)) {
                    result.add(t);
                }
            }
        }
        return result;
    }

    public static <S, T> List<T> getMappedList(Iterable<? extends S> items, Mapper<? super S, ? extends T> mapper) {
        List<T> result = new ArrayList<>();
        if (items != null) {
            for (S s : items) {
                result.add(mapper.getMappingOf(s));
            }
        }
        return result;
    }

    // The result takes the element type the caller asks for (unchecked).
    @SuppressWarnings("unchecked")
    public static <S, T> List<T> getMappedAndNullFilteredList(Iterable<? extends S> items, Mapper<? super S, ?> mapper) {
        List<T> result = new ArrayList<>();
        if (items != null) {
            for (S s : items) {
                T t = (T) mapper.getMappingOf(s);
                if (t != null) {
                    result.add(t);
                }
            }
        }
        return result;
    }

    public static <T> boolean satisfyAny(Iterable<? extends T> items, Predicate<? super T> p) {
        if (items != null) {
            for (T t : items) {
                if (p.isSatisfiedBy(t)) {
                    return true;
                }
            }
        }
        return false;
    }

    public static <T> boolean satisfyAll(Iterable<? extends T> items, Predicate<? super T> p) {
        if (items != null) {
            for (T t : items) {
                if (!p.isSatisfiedBy(t)) {
                    return false;
                }
            }
        }
        return true;
    }

    public static <T> String toString(Iterable<? extends T> items, String separator, Mapper<? super T, String> mapper) {
        StringBuilder sb = new StringBuilder();
        if (items != null) {
            for (T t : items) {
                if (sb.length() > 0) {
                    sb.append(separator);
                }
                sb.append(mapper.getMappingOf(t));
            }
        }
        return sb.toString();
    }

    public static String toString(Iterable<?> items, String separator) {
        return toString(items, separator, new Mapper<Object, String>() {
            @Override
            public String getMappingOf(Object o) {
                return String.valueOf(o);
            }
        });
    }

    /** Runs through each inner iterable in turn. */
    public static <T> Iterable<T> flatten(final Iterable<? extends Iterable<? extends T>> iterables) {
        return () -> {
            Iterator<? extends Iterable<? extends T>> outer = iterables.iterator();
            List<Iterator<? extends T>> its = new ArrayList<>();
            while (outer.hasNext()) {
                its.add(outer.next().iterator());
            }
            return its.isEmpty() ? Collections.<T>emptyIterator() : Comprehension.<T>flattenIteratorOfIterators(its.iterator());
        };
    }
}
