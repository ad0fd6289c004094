// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util;

import com.zalvevio.api.base.math.misc.Predicate;

public final class PredicateTools {
    private PredicateTools() {
    }

    /** Satisfied by null. */
    @SuppressWarnings("rawtypes")
    public static final Predicate NULL = t -> t == null;
}
