package com.zalvevio.progene.base.workflow.control.algo;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.CallableExecutor;
import com.zalvevio.api.base.algorithm.OutputHandler;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.free.datatypes.ClcObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base of the control-flow elements. They shape how a workflow runs (the engine rewrites the
 * workflow around them); run on their own they hand their input objects on unchanged.
 */
abstract class AbstractControlAlgo extends Algo {

    private final List<ClcObject> inputObjects = new ArrayList<>();

    AbstractControlAlgo(ApplicationContext applicationContext) {
        super(applicationContext);
    }

    /** The objects that reached the element's input. */
    public void setInputObjects(List<? extends ClcObject> objects) {
        inputObjects.clear();
        inputObjects.addAll(objects);
    }

    public List<ClcObject> getInputObjects() {
        return Collections.unmodifiableList(inputObjects);
    }

    @Override
    public void calculate(OutputHandler handler, CallableExecutor objectModificationExecutor) throws InterruptedException {
        handler.postOutputObjects(new ArrayList<>(inputObjects), this);
    }
}
