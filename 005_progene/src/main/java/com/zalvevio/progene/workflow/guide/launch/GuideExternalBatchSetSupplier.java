/*
 * Supplies the batch preview with workflow-level batching. The guide's batches are turned into a
 * batch set whose units are the batches of the selected input. The input element is taken from the
 * input select step at each call, while the batch list and filter predicate are the objects passed
 * to the constructor. Each call builds a new set through GuideBatchSets.create.
 */
package com.zalvevio.progene.workflow.guide.launch;

import com.zalvevio.progene.base.workflow.control.batchset.IterateBatchSet;
import com.zalvevio.progene.base.workflow.control.batchset.WorkflowBatchSetsContext;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObject;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObjectBatch;
import com.zalvevio.progene.workflow.execution.WorkflowInputSelectStepModel;
import com.zalvevio.progene.workflow.execution.batch.preview.AbstractBatchPreviewStepModel;

import java.util.List;
import java.util.function.Predicate;

/**
 * The workflow-level batching the guide previews: a unit per batch of the batched input.
 */
class GuideExternalBatchSetSupplier implements AbstractBatchPreviewStepModel.IterateBatchSetSupplier {

    private final WorkflowInputSelectStepModel inputSelectStep;
    private final List<? extends WorkflowInputObjectBatch> inputObjectBatches;
    private final Predicate<WorkflowInputObject> includePredicate;

    GuideExternalBatchSetSupplier(WorkflowInputSelectStepModel inputSelectStep, List<? extends WorkflowInputObjectBatch> inputObjectBatches,
            Predicate<WorkflowInputObject> includePredicate) {
        this.inputSelectStep = inputSelectStep;
        this.inputObjectBatches = inputObjectBatches;
        this.includePredicate = includePredicate;
    }

    @Override
    public IterateBatchSet getIterateBatchSet(WorkflowBatchSetsContext ctx) {
        // The null iterate element makes GuideBatchSets take its external-batching branch. The
        // context argument is not used.
        return GuideBatchSets.create(inputSelectStep.getInputElement(), inputObjectBatches, includePredicate, null);
    }
}
