// Stand-in for the absent workbench host.
package com.zalvevio.api.base.math.misc;

import java.util.List;

public final class Targets {
    private Targets() {
    }

    public static <T> ListTarget<T> listTarget() {
        return new ListTarget<>();
    }

    /** A list target already holding the values. */
    public static <T> ListTarget<T> listTarget(List<? extends T> values) {
        ListTarget<T> t = new ListTarget<>();
        for (T v : values) {
            t.put(v);
        }
        return t;
    }
}
