// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.plugins.editors.graphics.sequence.info;

import com.zalvevio.api.clc.plugins.editors.graphics.sequence.SequenceTypeCanvasRendererContext;

/** Filters by the kind of view: a prototype (or, with none given, the whole group) by the context's class. */
public final class CanvasRendererContextInfoProviderGroupFilter implements InfoProviderGroupFilter {
    private final InfoProvider prototype; // null: applies to every prototype of the group
    private final Class<?>[] types;
    private final boolean allow;

    private CanvasRendererContextInfoProviderGroupFilter(InfoProvider prototype, Class<?>[] types, boolean allow) {
        this.prototype = prototype;
        this.types = types;
        this.allow = allow;
    }

    /** The prototype is shown only in views of one of the types. */
    public static CanvasRendererContextInfoProviderGroupFilter createAllowedTypeInstance(InfoProvider prototype, Class<?>[] types) {
        return new CanvasRendererContextInfoProviderGroupFilter(prototype, types, true);
    }

    /** The prototype is shown only in views of the type. */
    public static CanvasRendererContextInfoProviderGroupFilter createRequiredTypeInstance(InfoProvider prototype, Class<?> type) {
        return new CanvasRendererContextInfoProviderGroupFilter(prototype, new Class<?>[] { type }, true);
    }

    /** No prototype of the group is shown in views of the type. */
    public static CanvasRendererContextInfoProviderGroupFilter createDisallowedTypeInstance(Class<?> type) {
        return new CanvasRendererContextInfoProviderGroupFilter(null, new Class<?>[] { type }, false);
    }

    @Override
    public boolean accept(InfoProvider p, SequenceTypeCanvasRendererContext context) {
        if (prototype != null && prototype != p) {
            return true;
        }
        boolean matches = false;
        for (Class<?> t : types) {
            if (t.isInstance(context)) {
                matches = true;
            }
        }
        return allow == matches;
    }
}
