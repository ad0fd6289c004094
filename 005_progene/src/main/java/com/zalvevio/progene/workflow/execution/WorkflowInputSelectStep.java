/*
 * Describes the selection for one workflow input as a batchable step: the element it feeds, how
 * its data arrive, its batch flags and the input object batches, whose loading may fail or be
 * cancelled through the callback. The step serves as its own batch filter key, and its input
 * object type follows from the chosen mode.
 */
package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.algorithm.batchset.BatchSetCallback;
import com.zalvevio.api.free.algorithm.batchset.BatchSetCancelledException;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObjectBatch;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObjectBatchException;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObjectType;
import com.zalvevio.progene.workflow.execution.batch.batchable.BatchableFilterKey;
import com.zalvevio.progene.workflow.execution.batch.batchable.BatchableWorkflowStep;

import java.util.List;

public interface WorkflowInputSelectStep extends BatchableWorkflowStep, BatchableFilterKey {

    WorkflowElement getInputElement();

    InputMode getInputMode();

    List<? extends WorkflowInputObjectBatch> getInputObjectBatches(BatchSetCallback callback) throws WorkflowInputObjectBatchException, BatchSetCancelledException;

    MetadataTableObject getMetadataTable();

    /**
     * Derived from the mode, so implementations only need to report the mode.
     */
    default WorkflowInputObjectType getInputObjectType() {
        return getInputMode().getInputType();
    }

    boolean isInBatchMode();

    boolean isExternalBatchOrIterate();

    /**
     * The batch framework sees batching only through isExternalBatchOrIterate, not through
     * isInBatchMode.
     */
    @Override
    default boolean isBatching() {
        return isExternalBatchOrIterate();
    }

    @Override
    default BatchableFilterKey getFilterKey() {
        // Each step is its own filter key, so filtering is keyed by the step instance.
        return this;
    }

    /**
     * METADATA and OBJECTS map to the same object input type, so the derived type cannot tell them
     * apart. Only IMPORT gives IMPORTED.
     */
    enum InputMode {

        IMPORT(WorkflowInputObjectType.IMPORTED),
        METADATA(WorkflowInputObjectType.CLC_OBJECT),
        OBJECTS(WorkflowInputObjectType.CLC_OBJECT);

        private final WorkflowInputObjectType inputType;

        InputMode(WorkflowInputObjectType inputType) {
            this.inputType = inputType;
        }

        public WorkflowInputObjectType getInputType() {
            return inputType;
        }
    }
}
