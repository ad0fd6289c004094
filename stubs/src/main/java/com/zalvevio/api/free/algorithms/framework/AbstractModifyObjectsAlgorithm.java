// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithms.framework;

// An algorithm that changes its input objects in place.
public abstract class AbstractModifyObjectsAlgorithm extends AbstractAlgorithm {
    @Override
    public boolean mayModifyInput() {
        return true;
    }
}
