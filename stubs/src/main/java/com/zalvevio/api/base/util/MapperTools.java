// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util;

import com.zalvevio.api.base.framework.Identifiable;
import com.zalvevio.api.base.persistence.model.Identified;
import com.zalvevio.api.free.datatypes.ClcObject;

public final class MapperTools {
    private MapperTools() {
    }

    /** Maps to the name of Named objects and data objects. */
    public static <T> Mapper<T, String> nameMapper() {
        return new Mapper<T, String>() {
            @Override
            public String getMappingOf(T t) {
                return t instanceof Named ? ((Named) t).getName() : t instanceof ClcObject ? ((ClcObject) t).getName() : null;
            }
        };
    }

    public static <T> Mapper<T, String> stringValueMapper() {
        return new Mapper<T, String>() {
            @Override
            public String getMappingOf(T t) {
                return String.valueOf(t);
            }
        };
    }

    /** Maps to the id of Identified objects (class key of Identifiable ones). */
    public static <T> Mapper<T, String> identifiedMapper() {
        return new Mapper<T, String>() {
            @Override
            public String getMappingOf(T t) {
                return t instanceof Identified ? ((Identified) t).getId() : t instanceof ClcObject ? ((ClcObject) t).getId()
                    : t instanceof Identifiable ? ((Identifiable) t).getClassKey() : null;
            }
        };
    }

    /** Maps to the object's description (its getDescription(), else its text form). */
    public static <T> Mapper<T, String> descriptionMapper() {
        return new Mapper<T, String>() {
            @Override
            public String getMappingOf(T t) {
                if (t == null) {
                    return null;
                }
                try {
                    Object d = t.getClass().getMethod("getDescription").invoke(t);
                    return d == null ? null : d.toString();
                } catch (ReflectiveOperationException e) {
                    return t.toString();
                }
            }
        };
    }
}
