// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util;

public final class BooleanFormatTools {
    private BooleanFormatTools() {
    }

    public static String formatBoolean(boolean value) {
        return value ? "Yes" : "No";
    }
}
