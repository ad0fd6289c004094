/*
 * Builds the batch preview for a workflow that is batched on one of its own elements rather than
 * on its inputs. The superclass asks for the overviews, and this class always answers with exactly
 * one, either a failure or a real preview. It finds the batching element steps in the wizard's
 * step history and accepts only the case with exactly one such step and no other kind of batching.
 * In that case it hands the step's input, registrant and the inherited include filter to a
 * WorkflowElementExternalBatchSetSupplier and lets the superclass build the preview from it.
 */
package com.zalvevio.progene.workflow.execution.batch.element;

import com.zalvevio.api.clc.workflow.batchable.BatchableElementInput;
import com.zalvevio.api.clc.workflow.batchable.BatchableElementRegistrant;
import com.zalvevio.api.free.algorithm.batchset.BatchSetCallback;
import com.zalvevio.api.free.algorithm.batchset.BatchSetCancelledException;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObject;
import com.zalvevio.progene.workflow.execution.batch.BatchConfigurationHandle;
import com.zalvevio.progene.workflow.execution.batch.preview.AbstractBatchPreviewStepModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * Wizard step that shows a preview of what the workflow will look like when the workflow is
 * batched on a workflow element (output, save element, ...).
 */
public class WorkflowElementBatchPreviewStepModel extends AbstractBatchPreviewStepModel {

    /**
     * Supplies the batching settings; here it is only used to reject element batching combined
     * with iterating or input batching.
     */
    private final BatchConfigurationHandle handle;

    /**
     * 
     * @param handle resources and settings regarding batching
     * @param next next wizard step after this step
     */
    public WorkflowElementBatchPreviewStepModel(BatchConfigurationHandle handle,
            ClcWizardStepModel next) {
        super(next);
        this.handle = handle;
    }

    /**
     * The list always holds exactly one entry, because every outcome of createBatchOverview,
     * failed or not, is a single overview.
     */
    @Override
    protected List<BatchOverview> createBatchOverviews(BatchSetCallback callback) throws BatchSetCancelledException {
        BatchOverview batchOverview = createBatchOverview(callback);
        return Collections.singletonList(batchOverview);
    }

    private BatchOverview createBatchOverview(BatchSetCallback callback) throws BatchSetCancelledException {
        BatchableElementAsserts.assertOnlyOneElementBatching();
        Collection<? extends BatchableWorkflowElementConfigurationStepModel> batchingElementSteps = getBatchingElementSteps();
        // With several batching steps, the failure message lists each step's description,
        // comma-separated, in step-history order, e.g. two steps "Output A" and "Output B" give
        // "...Batching on: Output A, Output B".
        if (batchingElementSteps.size() > 1) {
            StringBuilder sb = new StringBuilder();
            sb.append("<html>Batching on multiple elements is not supported. Batching on: ");
            boolean first = true;
            for (BatchableWorkflowElementConfigurationStepModel step : batchingElementSteps) {
                if (!first) {
                    sb.append(", ");
                }
                sb.append(step.getDescription());
                first = false;
            }
            sb.append("</html>");
            String msg = sb.toString();
            return new BatchOverviewFailure(msg, true);
        }
        // No batching step at all is reported as a failure with a fixed message and the flag set
        // to false, unlike the two user-facing cases.
        if (batchingElementSteps.isEmpty()) {
            return new BatchOverviewFailure("Did not expect to be in this step", false);
        }
        // At this point there is exactly one batching step, so the first element is the only one.
        BatchableWorkflowElementConfigurationStepModel batchingElementStep = batchingElementSteps.iterator().next();
        // Element batching cannot be mixed with other batching, so this is refused before any
        // batch set is built.
        if (handle.isBatchOtherThanElementBatching()) {
            StringBuilder sb = new StringBuilder();
            sb.append("<html>Batching on an element (").append(batchingElementStep.getDescription()).append(") ");
            sb.append("while iterating and/or batching on inputs is not supported</html>");
            String msg = sb.toString();
            return new BatchOverviewFailure(msg, true);
        }
        BatchableElementInput batchableInput = batchingElementStep.getBatchableInput();
        BatchableElementRegistrant batchableRegistrant = batchingElementStep.getBatchableRegistrant();
        // The inherited include filter is passed on so that the supplier can drop batch members
        // that it rejects.
        Predicate<WorkflowInputObject> includePredicate = getIncludePredicate();
        IterateBatchSetSupplier batchSetSupplier = new WorkflowElementExternalBatchSetSupplier(
                batchableInput,
                batchableRegistrant,
                includePredicate
        );
        return getBatchOverview("Workflow-level batching", "workflow", batchSetSupplier, callback);
    }

    /**
     * Walks the wizard's step history in order and keeps only the element configuration steps
     * whose isBatching flag is set; steps of any other type are ignored.
     */
    private Collection<? extends BatchableWorkflowElementConfigurationStepModel> getBatchingElementSteps() {
        List<ClcWizardStepModel> steps = getModel().getStepHistory();
        Collection<BatchableWorkflowElementConfigurationStepModel> result = new ArrayList<>();
        for (ClcWizardStepModel step : steps) {
            if (step instanceof BatchableWorkflowElementConfigurationStepModel batchable) {
                if (batchable.isBatching()) {
                    result.add(batchable);
                }
            }
        }
        return result;
    }
}
