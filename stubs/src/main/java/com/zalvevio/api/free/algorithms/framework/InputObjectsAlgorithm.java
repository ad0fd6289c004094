// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithms.framework;

import com.zalvevio.api.free.datatypes.ClcObject;

public interface InputObjectsAlgorithm extends Algorithm {
    ClcObject[] getInputObjects();
}
