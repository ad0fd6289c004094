/*
 * Wraps one input object as a batch. The batch takes that object's name, lists only that object,
 * and always reports that it is determined by a single input object.
 */
package com.zalvevio.progene.base.workflow.input;

import java.util.Collections;
import java.util.List;

/**
 * A batch of one input object, named after it.
 */
public class SingletonWorkflowInputObjectBatch implements WorkflowInputObjectBatch {

    private final WorkflowInputObject object;

    public SingletonWorkflowInputObjectBatch(WorkflowInputObject object) {
        this.object = object;
    }

    @Override
    public String getName() {
        return object.getName();
    }

    @Override
    public List<WorkflowInputObject> getObjects() {
        // A new immutable one-element list is returned on each call, so callers cannot add objects
        // to the batch.
        return Collections.singletonList(object);
    }

    @Override
    public boolean isDeterminedBySingletonInputObject() {
        return true;
    }
}
