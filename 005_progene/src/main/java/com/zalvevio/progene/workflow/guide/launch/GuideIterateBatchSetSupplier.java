/*
 * Supplies the batch preview with the iterations of one Iterate element fed by the first input. It
 * works like the workflow-level supplier but passes its Iterate element to GuideBatchSets.create.
 * That way the units are tied to that element instead of to external batching. Each call builds a
 * new set from the step's current input element, the stored batches and the stored filter.
 */
package com.zalvevio.progene.workflow.guide.launch;

import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.progene.base.workflow.control.batchset.IterateBatchSet;
import com.zalvevio.progene.base.workflow.control.batchset.WorkflowBatchSetsContext;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObject;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObjectBatch;
import com.zalvevio.progene.workflow.execution.WorkflowInputSelectStepModel;
import com.zalvevio.progene.workflow.execution.batch.preview.AbstractBatchPreviewStepModel;

import java.util.List;
import java.util.function.Predicate;

/**
 * The iterations the guide previews for an Iterate fed by the first input: a unit per batch of that
 * input.
 */
class GuideIterateBatchSetSupplier implements AbstractBatchPreviewStepModel.IterateBatchSetSupplier {

    private final WorkflowInputSelectStepModel inputSelectStep;
    private final List<? extends WorkflowInputObjectBatch> inputObjectBatches;
    private final Predicate<WorkflowInputObject> includePredicate;
    /**
     * Passed on as is. A null value here would send GuideBatchSets down its workflow-level branch.
     */
    private final WorkflowElement iterateElement;

    GuideIterateBatchSetSupplier(WorkflowInputSelectStepModel inputSelectStep, List<? extends WorkflowInputObjectBatch> inputObjectBatches,
            Predicate<WorkflowInputObject> includePredicate, WorkflowElement iterateElement) {
        this.inputSelectStep = inputSelectStep;
        this.inputObjectBatches = inputObjectBatches;
        this.includePredicate = includePredicate;
        this.iterateElement = iterateElement;
    }

    @Override
    public IterateBatchSet getIterateBatchSet(WorkflowBatchSetsContext ctx) {
        // Batches the filter leaves empty produce no unit, so the preview can show fewer
        // iterations than there are batches.
        return GuideBatchSets.create(inputSelectStep.getInputElement(), inputObjectBatches, includePredicate, iterateElement);
    }
}
