// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.parameter.keys;

import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;

/** A key for a whole number. */
public class IntegerKey extends Key<Integer> {
    public IntegerKey(AlgoParametersInterpreter interpreter, String localKey) {
        super(interpreter, localKey, Integer.class);
    }

    public IntegerKey(String uniqueKey) {
        super(uniqueKey, Integer.class);
    }
}
