// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.parameter;

import com.zalvevio.api.free.datatypes.ClcObject;

/** The input chosen for an algorithm, when known. */
public interface AlgoInputSelection {
    boolean isInputKnown();

    ClcObject[] getAllInput();
}
