// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.base.workflow.control.parameter;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.algorithm.parameter.keys.Keys;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Parameters of the Collect and Distribute control element. */
public class DistributeParameters extends AlgoParametersInterpreter {
    public static final String CLASS_KEY = "workflow_control_distribute";
    private static final char MAPPING_SEPARATOR = '\t';

    /** Metadata column whose values group the collected objects. */
    public final Key<String> iterateMetadataColumn;
    /** Names of the output channels. */
    public final Key<String> outputs;
    /** Output channel for groups that no mapping names. */
    public final Key<String> defaultOutput;
    /** Group-to-channel mappings, each kept as "group TAB channel". */
    public final Key<String> channelMappings;

    public DistributeParameters(AlgoParameters parameters) {
        super(parameters);
        iterateMetadataColumn = Keys.newKey(this, "metadata-column", String.class).labelled("Metadata column")
            .defaultsToNull().done();
        outputs = Keys.newKey(this, "outputs", String.class).labelled("Outputs").multiplicity(0, Integer.MAX_VALUE)
            .defaultsToNull().done();
        defaultOutput = register(new Key<String>(this, "default-output", String.class) {
            // only one of the outputs takes the groups no mapping names: a value that names none (a blank one) is no default
            @Override
            public String get() {
                String value = super.get();
                return outputs.getAll().contains(value) ? value : null;
            }
        });
        defaultOutput.setShortDescription("Default output");
        channelMappings = Keys.newKey(this, "channel-mappings", String.class).labelled("Channel mappings")
            .multiplicity(0, Integer.MAX_VALUE).defaultsToNull().done();
    }

    @Override
    public String getClassKey() {
        return CLASS_KEY;
    }

    public List<DistributeChannelMapping> getChannelMappings() {
        List<DistributeChannelMapping> result = new ArrayList<>();
        for (String each : channelMappings.getAll()) {
            int i = each.indexOf(MAPPING_SEPARATOR);
            if (i >= 0) {
                result.add(new DistributeChannelMapping(each.substring(0, i), each.substring(i + 1)));
            }
        }
        return result;
    }

    public void setChannelMappings(Collection<DistributeChannelMapping> mappings) {
        List<String> values = new ArrayList<>();
        for (DistributeChannelMapping each : mappings) {
            values.add(each.getGroupName() + MAPPING_SEPARATOR + each.getOutputChannel());
        }
        channelMappings.putAll(values);
    }
}
