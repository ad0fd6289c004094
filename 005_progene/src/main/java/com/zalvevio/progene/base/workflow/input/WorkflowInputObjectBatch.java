package com.zalvevio.progene.base.workflow.input;

import java.util.List;

/**
 * A named group of workflow input objects that is run as one batch unit.
 */
public interface WorkflowInputObjectBatch {

    String getName();

    List<? extends WorkflowInputObject> getObjects();

    /** True when the batch is just one object and is named after it. */
    boolean isDeterminedBySingletonInputObject();
}
