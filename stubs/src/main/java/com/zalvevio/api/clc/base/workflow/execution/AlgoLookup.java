// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.execution;

import com.zalvevio.api.base.algorithm.Algo;

/** Finds an algo by class key. */
public interface AlgoLookup {
    /** Null when there is none. */
    Algo getAlgo(String algoClassKey);
}
