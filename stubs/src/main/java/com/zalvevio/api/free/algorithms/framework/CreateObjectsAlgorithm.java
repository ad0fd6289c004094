// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithms.framework;

public interface CreateObjectsAlgorithm extends Algorithm {
    Class<?>[] getOutputTypes();

    int getOutputObjectsCount();
}
