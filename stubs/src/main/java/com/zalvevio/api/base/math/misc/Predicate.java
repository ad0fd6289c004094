// Stand-in for the absent workbench host.
package com.zalvevio.api.base.math.misc;

public interface Predicate<T> {
    boolean isSatisfiedBy(T t);
}
