// Stand-in for the absent workbench host.
package com.zalvevio.api.base.util;

public interface Filter<T> {
    boolean doesInclude(T object);
}
