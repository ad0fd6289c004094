/*
 * Declares the Copy control element, with one input and one output channel. Unlike the other
 * control elements, it does not inherit the pass-through calculation: it posts a new object for
 * each input object, so later steps work on those objects and not on the ones the element
 * received.
 */
package com.zalvevio.progene.base.workflow.control.algo;

import com.zalvevio.api.base.algorithm.CallableExecutor;
import com.zalvevio.api.base.algorithm.InputChannel;
import com.zalvevio.api.base.algorithm.Multiplicity;
import com.zalvevio.api.base.algorithm.OutputChannel;
import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands its input on as a copy.
 */
public class CopyAlgo extends AbstractControlAlgo {

    public static final String CLASS_KEY = "workflow_control_copy";

    /**
     * The input must carry at least one object, while the output may carry any number.
     */
    public static final InputChannel<ClcObject> INPUT_CHANNEL = new InputChannel<>("Input", ClcObject.class, Multiplicity.AT_LEAST_ONE);

    public static final OutputChannel<ClcObject> OUTPUT_CHANNEL = new OutputChannel<>("Output", ClcObject.class, Multiplicity.ZERO_OR_MORE);

    public CopyAlgo(ApplicationContext applicationContext) {
        super(applicationContext);
    }

    @Override
    public String getClassKey() {
        return CLASS_KEY;
    }

    @Override
    public String getName() {
        return "Copy";
    }

    @Override
    public List<InputChannel<ClcObject>> getInputChannels() {
        return List.of(INPUT_CHANNEL);
    }

    @Override
    public List<OutputChannel<ClcObject>> getOutputChannels() {
        return List.of(OUTPUT_CHANNEL);
    }

    /** Later elements change the copies, never the input objects. */
    @Override
    public void calculate(OutputHandler handler, CallableExecutor objectModificationExecutor) throws InterruptedException {
        // The list holds one object from createObject per input object, in the order given by
        // getInputObjects. It is posted as the single output of the element.
        List<ClcObject> copies = new ArrayList<>();
        for (ClcObject each : getInputObjects()) {
            copies.add(each.createObject());
        }
        handler.postOutputObjects(copies, this);
    }
}
