// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.control.parameter;

import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.keys.IntegerKey;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;

/** Which of an Iterate element's channels drives the iteration; the channel count key gives the choices. */
public class IterateChannelIndexKey extends Key<Integer> {
    private final IntegerKey channelCountKey;

    public IterateChannelIndexKey(AlgoParametersInterpreter interpreter, String localKey, IntegerKey channelCountKey) {
        super(interpreter, localKey, Integer.class);
        this.channelCountKey = channelCountKey;
    }

    public IntegerKey getChannelCountKey() {
        return channelCountKey;
    }
}
