package com.zalvevio.progene.base.workflow.metadata;

import com.zalvevio.api.base.algorithm.Algo;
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
 * Externally Set Metadata: the place in a rewritten workflow where the metadata of a batch is set
 * from outside (by the workflow run, from the batch definition). The element itself hands its
 * input elements on unchanged.
 */
public class ExternallySetMetadataAlgo extends Algo {

    public static final String CLASS_KEY = "externally_set_metadata";

    public static final InputChannel<ClcObject> INPUT_CHANNEL = new InputChannel<>("input", ClcObject.class, Multiplicity.AT_LEAST_ONE);

    public static final OutputChannel<ClcObject> OUTPUT_CHANNEL = new OutputChannel<>("output", ClcObject.class, Multiplicity.ZERO_OR_MORE);

    public ExternallySetMetadataAlgo(ApplicationContext applicationContext) {
        super(applicationContext);
    }

    @Override
    public String getClassKey() {
        return CLASS_KEY;
    }

    @Override
    public String getName() {
        return "Externally Set Metadata";
    }

    @Override
    public List<InputChannel<ClcObject>> getInputChannels() {
        return List.of(INPUT_CHANNEL);
    }

    @Override
    public List<OutputChannel<ClcObject>> getOutputChannels() {
        return List.of(OUTPUT_CHANNEL);
    }

    @Override
    public void calculate(OutputHandler handler, CallableExecutor objectModificationExecutor) throws InterruptedException {
        handler.postOutputObjects(new ArrayList<>(getInputObjects()), this);
    }
}
