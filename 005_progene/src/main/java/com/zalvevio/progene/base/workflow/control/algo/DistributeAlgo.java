package com.zalvevio.progene.base.workflow.control.algo;

import com.zalvevio.api.base.algorithm.InputChannel;
import com.zalvevio.api.base.algorithm.Multiplicity;
import com.zalvevio.api.base.algorithm.OutputChannel;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.List;

/**
 * Collects the results of all batch units and distributes them to its outputs.
 */
public class DistributeAlgo extends AbstractControlAlgo {

    public static final String CLASS_KEY = "workflow_control_distribute";

    public static final InputChannel<ClcObject> INPUT_CHANNEL = new InputChannel<>("Input", ClcObject.class, Multiplicity.AT_LEAST_ONE);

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
    public List<InputChannel<ClcObject>> getInputChannels() {
        return List.of(INPUT_CHANNEL);
    }

    @Override
    public List<OutputChannel<ClcObject>> getOutputChannels() {
        return List.of(OUTPUT_CHANNEL);
    }
}
