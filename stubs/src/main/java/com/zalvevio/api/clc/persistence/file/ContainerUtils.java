// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.persistence.file;

public final class ContainerUtils {
    private ContainerUtils() {
    }

    /** The name with characters not allowed in file or folder names replaced by "_" (and dots too, unless allowed). */
    public static String getLegalName(String name, boolean allowDots) {
        String s = name.replaceAll("[\\\\/:*?\"<>|\\p{Cntrl}]", "_");
        if (!allowDots) {
            s = s.replace('.', '_');
        }
        s = s.trim();
        return s.isEmpty() ? "_" : s;
    }
}
