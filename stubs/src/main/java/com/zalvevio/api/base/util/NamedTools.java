// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util;

public final class NamedTools {
    private NamedTools() {
    }

    /** The name, or null for null. */
    public static String name(Named named) {
        return named == null ? null : named.getName();
    }

    public static Named asNamed(final String name) {
        return () -> name;
    }
}
