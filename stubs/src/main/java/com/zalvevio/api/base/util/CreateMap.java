// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CreateMap {
    private CreateMap() {
    }

    public static <K, V> Map<K, V> of() {
        return new LinkedHashMap<>();
    }

    public static <K, V> Map<K, V> of(K key, V value) {
        Map<K, V> m = new LinkedHashMap<>();
        m.put(key, value);
        return m;
    }
}
