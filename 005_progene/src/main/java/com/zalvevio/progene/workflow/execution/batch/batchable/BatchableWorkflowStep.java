package com.zalvevio.progene.workflow.execution.batch.batchable;

/**
 * A workflow step which may be batching.
 */
public interface BatchableWorkflowStep {

    /**
     * Whether we are batching.
     *
     * @return whether we are batching.
     */
    boolean isBatching();

    /**
     * The key of the step which can be used to retrieve any potential configured filters on the step.
     *
     * @return the key of the step.
     */
    BatchableFilterKey getFilterKey();
}
