// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** A serialisable map of user settings, with child states. */
public class State implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Map<String, Serializable> map = new LinkedHashMap<>();

    public State() {
    }

    /** The state kept in the given form (a State or a map); an empty state for null or anything else. */
    @SuppressWarnings("unchecked")
    public static State fromSerializable(Serializable s) {
        if (s instanceof State) {
            return (State) s;
        }
        State state = new State();
        if (s instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) s).entrySet()) {
                state.put(String.valueOf(e.getKey()), e.getValue());
            }
        }
        return state;
    }

    /** The stored form: a HashMap of the entries (read back by fromSerializable). */
    public Serializable asSerializable() {
        return new java.util.HashMap<>(map);
    }

    /** Stores the value; collections and maps that are not serialisable are stored as copies. Null removes the key. */
    public void put(String key, Object value) {
        if (value == null) {
            map.remove(key);
        } else if (value instanceof Serializable) {
            map.put(key, (Serializable) value);
        } else if (value instanceof Set) {
            map.put(key, new LinkedHashSet<>((Set<?>) value));
        } else if (value instanceof Collection) {
            map.put(key, new ArrayList<>((Collection<?>) value));
        } else if (value instanceof Map) {
            map.put(key, new LinkedHashMap<>((Map<?, ?>) value));
        } else {
            throw new IllegalArgumentException("Not serialisable: " + value.getClass().getName());
        }
    }

    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> type) {
        Object v = map.get(key);
        return type.isInstance(v) ? (T) v : null;
    }

    /** The stored value when it has the type, else the default. */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, Class<T> type, T defaultValue) {
        Object v = map.get(key);
        return type.isInstance(v) ? (T) v : defaultValue;
    }

    public boolean containsKey(String key) {
        return map.containsKey(key);
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public void putChild(String key, State child) {
        put(key, child);
    }

    /** The child state under the key; a new empty child (kept) when there is none. */
    public State getChild(String key) {
        Object v = map.get(key);
        if (v instanceof State) {
            return (State) v;
        }
        State child = new State();
        map.put(key, child);
        return child;
    }

    public Map<String, Serializable> asMap() {
        return map;
    }

}
