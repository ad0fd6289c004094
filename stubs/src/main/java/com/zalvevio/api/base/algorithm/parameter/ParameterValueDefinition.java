// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.parameter;

/** Describes the values a parameter may take. */
public interface ParameterValueDefinition<T> {
    /** A text describing the allowed values. */
    String getDefinition();

    /** True when the value is allowed. */
    boolean isValid(T value);
}
