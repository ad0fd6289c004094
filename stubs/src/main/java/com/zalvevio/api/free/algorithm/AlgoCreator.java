// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithm;

import com.zalvevio.api.base.algorithm.Algo;

// Makes a fresh algo, e.g. one per batch unit.
public interface AlgoCreator {
    Algo createAlgo();
}
