// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util;

public final class NamedTools {
    private NamedTools() {
    }

    public static Named asNamed(final String name) {
        return () -> name;
    }
}
