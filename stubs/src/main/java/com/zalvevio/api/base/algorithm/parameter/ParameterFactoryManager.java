// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.parameter;

/** Gives the parameter factory. */
public final class ParameterFactoryManager {
    private static final ParameterFactory FACTORY = new ParameterFactory();

    private ParameterFactoryManager() {
    }

    public static ParameterFactory getParameterFactory() {
        return FACTORY;
    }
}
