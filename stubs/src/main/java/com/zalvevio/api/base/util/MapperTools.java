// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util;

import com.zalvevio.api.base.framework.Identifiable;
import com.zalvevio.api.base.persistence.model.Identified;

public final class MapperTools {
    private MapperTools() {
    }

    public static <T extends Named> Mapper<T, String> nameMapper() {
        return t -> t == null ? null : t.getName();
    }

    public static <T> Mapper<T, String> stringValueMapper() {
        return t -> String.valueOf(t);
    }

    /** Maps to the id of Identified objects (class key of Identifiable ones). */
    public static <T> Mapper<T, String> identifiedMapper() {
        return t -> t instanceof Identified ? ((Identified) t).getId()
                : t instanceof Identifiable ? ((Identifiable) t).getClassKey() : null;
    }

    /** Maps to the object's description (its getDescription(), else its text form). */
    public static <T> Mapper<T, String> descriptionMapper() {
        return t -> {
            if (t == null) {
                return null;
            }
            try {
                Object d = t.getClass().getMethod("getDescription").invoke(t);
                return d == null ? null : d.toString();
            } catch (ReflectiveOperationException e) {
                return t.toString();
            }
        };
    }
}
