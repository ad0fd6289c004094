/*
 * Declares the Collect and Distribute control element, whose output channels are built from the
 * output names in its parameters. Its calculation first builds a map from group to output name
 * from the channel mappings and picks a fallback output. It then reads each input object's value
 * in the iterate metadata column, sorts the objects into one list per output, and posts those
 * lists channel by channel.
 */
package com.zalvevio.progene.base.workflow.control.algo;

import com.zalvevio.api.base.algorithm.CallableExecutor;
import com.zalvevio.api.base.algorithm.InputChannel;
import com.zalvevio.api.base.algorithm.Multiplicity;
import com.zalvevio.api.base.algorithm.OutputChannel;
import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.AlgoParametersInterpreter;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.clc.base.workflow.control.parameter.DistributeChannelMapping;
import com.zalvevio.api.clc.base.workflow.control.parameter.DistributeParameters;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.progene.base.workflow.metadata.MetadataAssociations;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Collects the results of all batch units and distributes them to its outputs: one output channel
 * per output named in its parameters. Each result goes to the output its group (its value in the
 * metadata column) is mapped to, else to the default output, else, with a single output, to that.
 */
public class DistributeAlgo extends AbstractControlAlgo {

    public static final String CLASS_KEY = "workflow_control_distribute";

    public static final InputChannel<ClcObject> INPUT_CHANNEL = new InputChannel<>("Input", ClcObject.class, Multiplicity.AT_LEAST_ONE);

    /** The output of an element whose outputs are not named. */
    public static final OutputChannel<ClcObject> OUTPUT_CHANNEL = new OutputChannel<>("Output", ClcObject.class, Multiplicity.ZERO_OR_MORE);

    public DistributeAlgo(ApplicationContext applicationContext) {
        super(applicationContext);
    }

    @Override
    public String getClassKey() {
        return CLASS_KEY;
    }

    @Override
    public String getName() {
        return "Collect and Distribute";
    }

    @Override
    public Collection<? extends AlgoParametersInterpreter> getInterpreters(AlgoParameters parameters) {
        return List.of(new DistributeParameters(parameters));
    }

    @Override
    public List<InputChannel<ClcObject>> getInputChannels() {
        return List.of(INPUT_CHANNEL);
    }

    @Override
    public List<OutputChannel<ClcObject>> getOutputChannels() {
        AlgoParameters parameters = getParameters();
        // With no parameters or no named outputs, the element has the single channel called
        // Output. Otherwise it has one channel per name, in the order the names are given, and
        // each channel may carry any number of objects.
        List<String> names = parameters == null ? List.of() : new DistributeParameters(parameters).outputs.getAll();
        if (names.isEmpty()) {
            return List.of(OUTPUT_CHANNEL);
        }
        List<OutputChannel<ClcObject>> channels = new ArrayList<>();
        for (String each : names) {
            channels.add(new OutputChannel<>(each, ClcObject.class, Multiplicity.ZERO_OR_MORE));
        }
        return channels;
    }

    @Override
    public void calculate(OutputHandler handler, CallableExecutor objectModificationExecutor) throws InterruptedException {
        DistributeParameters p = new DistributeParameters(getParameters());
        String column = p.iterateMetadataColumn.get();
        // A HashMap is used, so when two mappings name the same group, the later one decides that
        // group's output.
        Map<String, String> outputByGroup = new HashMap<>();
        for (DistributeChannelMapping each : p.getChannelMappings()) {
            outputByGroup.put(each.getGroupName(), each.getOutputChannel());
        }
        List<OutputChannel<ClcObject>> channels = getOutputChannels();
        // The fallback is the default output when one is set. Without one, a lone channel takes
        // everything unmapped. For example, with no named outputs the fallback becomes Output, so
        // every object is posted there.
        String fallback = p.defaultOutput.get();
        if (fallback == null && channels.size() == 1) {
            fallback = channels.get(0).getName();
        }
        Map<String, List<ClcObject>> byOutput = new HashMap<>();
        List<String> undistributed = new ArrayList<>();
        for (ClcObject each : getInputObjects()) {
            // When no column is set, every object has a null group. Such objects then get the
            // fallback unless a mapping was made for a null group name.
            String group = column == null ? null : MetadataAssociations.getValue(each, column);
            String output = outputByGroup.getOrDefault(group, fallback);
            // An object with neither a mapped output nor a fallback is not posted. Its name is
            // gathered so that one message lists all such objects, and the run goes on.
            if (output == null) {
                undistributed.add(each.getName());
            } else {
                byOutput.computeIfAbsent(output, k -> new ArrayList<>()).add(each);
            }
        }
        if (!undistributed.isEmpty()) {
            handler.postMessage("No output is mapped for " + String.join(", ", undistributed), this);
        }
        // Each channel is posted in channel order, and a channel that received no object gets an
        // empty list.
        for (OutputChannel<ClcObject> each : channels) {
            handler.postOutputObjects(each, byOutput.getOrDefault(each.getName(), List.of()), this);
        }
    }
}
