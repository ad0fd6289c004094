// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.control;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;

/** Changes an element's parameters in place. */
public interface AlgoParametersMutator {
    void modify(AlgoParameters algoParameters);
}
