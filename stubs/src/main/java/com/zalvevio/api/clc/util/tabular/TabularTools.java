// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.util.tabular;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class TabularTools {
    private static final Set<Class<?>> CUSTOM_EDITOR = new CopyOnWriteArraySet<>();

    private TabularTools() {
    }

    /** Marks a table type as having its own editor (so the generic table editor is not offered). */
    public static void registerHasCustomEditor(Class<?> type) {
        CUSTOM_EDITOR.add(type);
    }

    public static boolean hasCustomEditor(Class<?> type) {
        for (Class<?> c : CUSTOM_EDITOR) {
            if (c.isAssignableFrom(type)) {
                return true;
            }
        }
        return false;
    }
}
