// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A map from keys to lists of values. */
public final class MapOfLists<T, U> implements Iterable<Map.Entry<T, List<U>>> {
    private final Map<T, List<U>> map;

    private MapOfLists(Map<T, List<U>> map) {
        this.map = map;
    }

    public static <T, U> MapOfLists<T, U> createEmpty() {
        return new MapOfLists<>(new LinkedHashMap<>());
    }

    public static <T, U> MapOfLists<T, U> createWrapping(Map<T, List<U>> map) {
        return new MapOfLists<>(map);
    }

    public void add(T key, U value) {
        map.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    /** The list for the key; empty if there is none. */
    public List<U> get(T key) {
        List<U> l = map.get(key);
        return l == null ? new ArrayList<>() : l;
    }

    public Map<T, List<U>> asMap() {
        return map;
    }

    @Override
    public Iterator<Map.Entry<T, List<U>>> iterator() {
        return map.entrySet().iterator();
    }
}
