// Stand-in for the absent workbench host.
package com.zalvevio.api.base.algorithm.parameter.keys;

import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;

/** A key for urls of objects or files. */
public class ClcUrlKey extends Key<ClcUrlBean> {
    public ClcUrlKey(AlgoParametersInterpreter interpreter, String localKey) {
        super(interpreter, localKey, ClcUrlBean.class);
    }
}
