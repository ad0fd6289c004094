// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithm;

import com.zalvevio.api.free.datatypes.ClcObject;

// Where an algo's input objects come from.
public interface AlgoInputProvider {
    boolean isInBatchMode();

    ClcObject[] getSelectedObjects();

    ClcObject[] getBatchPrototypeObjects();
}
