// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.control.parameter;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.keys.IntegerKey;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.Keys;

/** Parameters of the Iterate control element. */
public class IterateParameters extends AlgoParametersInterpreter {
    public static final String CLASS_KEY = "workflow_control_iterate";

    public final Key<IterateUnitsMode> iterateUnitsMode;
    public final IntegerKey channelCount;
    public final IterateChannelIndexKey channelIndex;

    public IterateParameters(AlgoParameters parameters) {
        super(parameters);
        iterateUnitsMode = Keys.newKey(this, "units-mode", IterateUnitsMode.class).labelled("Iterate")
            .defaultsTo(IterateUnitsMode.PER_OBJECT).done();
        channelCount = Keys.newIntegerKey(this, "channel-count").labelled("Number of channels").defaultsTo(1).done();
        channelIndex = register(new IterateChannelIndexKey(this, "channel-index", channelCount));
        channelIndex.setShortDescription("Iterate over channel");
        channelIndex.setDefaults(0);
        if (!parameters.hasParameter(channelIndex.getUniqueKey())) {
            channelIndex.putDefault();
        }
    }

    @Override
    public String getClassKey() {
        return CLASS_KEY;
    }
}
