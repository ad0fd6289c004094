// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class CollectionTools {
    private CollectionTools() {
    }

    public static <T, K> Map<K, List<T>> groupIntoListsBy(Collection<? extends T> items, Mapper<? super T, ? extends K> by) {
        Map<K, List<T>> result = new LinkedHashMap<>();
        for (T t : items) {
            result.computeIfAbsent(by.getMappingOf(t), k -> new ArrayList<>()).add(t);
        }
        return result;
    }

    public static <T, K> Map<K, Set<T>> groupIntoSetsBy(Collection<? extends T> items, Mapper<? super T, ? extends K> by) {
        Map<K, Set<T>> result = new LinkedHashMap<>();
        for (T t : items) {
            result.computeIfAbsent(by.getMappingOf(t), k -> new LinkedHashSet<>()).add(t);
        }
        return result;
    }

    /** A copy of the map whose values are copied by serialisation (values kept as they are when not serialisable). */
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> createDeepCloneOf(Map<K, V> map) {
        Map<K, V> result = new LinkedHashMap<>();
        for (Map.Entry<K, V> e : map.entrySet()) {
            V v = e.getValue();
            if (v instanceof Serializable) {
                try {
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                        out.writeObject(v);
                    }
                    try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
                        v = (V) in.readObject();
                    }
                } catch (IOException | ClassNotFoundException ex) {
                    v = e.getValue();
                }
            }
            result.put(e.getKey(), v);
        }
        return result;
    }
}
