/*
 * Gives the batch's destination container as the only parent structure for intermediate locations,
 * reading it from the batch again on every get call.
 */
package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.base.math.misc.Source;
import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;

class WorkflowBatchIntermediateLocationParentSource implements Source<PersistenceStructure[]> {

    private final AlgoExecutionEnvironment.WorkflowBatch batch;

    public WorkflowBatchIntermediateLocationParentSource( AlgoExecutionEnvironment.WorkflowBatch batch ) {
        this.batch = batch;
    }

    @Override
    public PersistenceStructure[] get() {
        // Wraps the destination alone in a new one-element array each time.
        PersistenceContainer destination = batch.getDestination();
        return new PersistenceStructure[]{destination};
    }


}
