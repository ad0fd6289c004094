/*
 * One shared empty context for callers with nothing to pass; the private constructor keeps
 * NULL_INSTANCE the only instance.
 */
package com.zalvevio.progene.base.workflow.control.batchset;

/**
 * A context that carries nothing.
 */
public final class NullWorkflowBatchSetsContext implements WorkflowBatchSetsContext {

    public static final NullWorkflowBatchSetsContext NULL_INSTANCE = new NullWorkflowBatchSetsContext();

    private NullWorkflowBatchSetsContext() {
    }
}
