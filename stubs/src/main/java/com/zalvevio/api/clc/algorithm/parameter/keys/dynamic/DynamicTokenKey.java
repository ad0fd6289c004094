// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.algorithm.parameter.keys.dynamic;

import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;

/** A text key whose value may hold tokens filled in from the inputs when run (callers test Key instances for it). */
public abstract class DynamicTokenKey extends Key<String> {
    protected DynamicTokenKey(AlgoParametersInterpreter interpreter, String localKey) {
        super(interpreter, localKey, String.class);
    }
}
