// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util;

/** Maps values. */
public interface Mapper<T, U> {
    U getMappingOf(T source);
}
