// Stand-in for the absent workbench host.
package com.zalvevio.api.base.math.misc;

public final class Targets {
    private Targets() {
    }

    public static <T> ListTarget<T> listTarget() {
        return new ListTarget<>();
    }
}
