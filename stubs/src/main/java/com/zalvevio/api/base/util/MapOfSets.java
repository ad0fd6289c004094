// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** A map from keys to sets of values. */
public final class MapOfSets<T, U> implements Iterable<Map.Entry<T, Set<U>>> {
    private final Map<T, Set<U>> map = new LinkedHashMap<>();

    public static <T, U> MapOfSets<T, U> createEmpty() {
        return new MapOfSets<>();
    }

    public void add(T key, U value) {
        map.computeIfAbsent(key, k -> new LinkedHashSet<>()).add(value);
    }

    public Set<U> get(T key) {
        Set<U> s = map.get(key);
        return s == null ? new LinkedHashSet<>() : s;
    }

    public Map<T, Set<U>> asMap() {
        return map;
    }

    @Override
    public Iterator<Map.Entry<T, Set<U>>> iterator() {
        return map.entrySet().iterator();
    }
}
