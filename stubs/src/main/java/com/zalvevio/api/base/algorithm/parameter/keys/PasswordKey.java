// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.parameter.keys;

import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;

/** A key for a secret text, shown masked. */
public class PasswordKey extends Key<String> {
    public PasswordKey(AlgoParametersInterpreter interpreter, String localKey) {
        super(interpreter, localKey, String.class);
    }

    @Override
    public String toString() {
        return getUniqueKey() + "=****";
    }
}
