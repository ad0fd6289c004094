/*
 * Decides which preview step the wizard shows after this branch step, and prepares input filters
 * for that preview. next() clears the shared BatchableFilters, picks a preview type from the
 * BatchConfigurationHandle, and, for the two table types, registers a filter supplier under the
 * key of every batching step in the wizard's history before returning the chosen preview step. The
 * supplier reads the table preview step's include predicate on each call, so the filters follow
 * whatever that step holds at the time. Both preview steps are built once in the constructor, and
 * they lead on to the same next step as this branch.
 */
package com.zalvevio.progene.workflow.execution.batch.preview;

import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObject;
import com.zalvevio.progene.workflow.execution.BranchingClcWizardStepModel;
import com.zalvevio.progene.workflow.execution.WorkflowWizardStepModelLookup;
import com.zalvevio.progene.workflow.execution.batch.BatchConfigurationHandle;
import com.zalvevio.progene.workflow.execution.batch.batchable.BatchableFilters;
import com.zalvevio.progene.workflow.execution.batch.batchable.BatchableWorkflowStep;
import com.zalvevio.progene.workflow.execution.batch.element.WorkflowElementBatchPreviewStepModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class BatchPreviewBranchStepModel extends BranchingClcWizardStepModel {

    private static final String STEP_ID = "workflow_batch_preview_branch";

    /**
     * Result of the branch decision; CANNOT_DETERMINE and NONE both skip the preview and go
     * straight to the step after it.
     */
    public enum BatchPreviewType {
        TABLE,
        TABLE_WORKFLOW_ELEMENT,
        NONE,
        /**
         * Happens when wizard model, etc have yet to be set, and it is not
         * possible to determine.
         */
        CANNOT_DETERMINE
    }

    private final BatchConfigurationHandle handle;
    private final BatchableFilters batchableFilters;
    private final ClcWizardStepModel next;
    private final WorkflowBatchPreviewStepModel tablePreviewStep;
    private final WorkflowElementBatchPreviewStepModel batchableElementPreviewStep;

    public BatchPreviewBranchStepModel(BatchConfigurationHandle handle,
                                       WorkflowWizardStepModelLookup stepModelLookup,
                                       BatchableFilters batchableFilters,
                                       ClcWizardStepModel next) {
        this.handle = handle;
        this.batchableFilters = batchableFilters;
        this.next = next;
        this.tablePreviewStep = new WorkflowBatchPreviewStepModel(stepModelLookup, next);
        this.batchableElementPreviewStep = new WorkflowElementBatchPreviewStepModel(handle, next);
    }

    @Override
    public String getUniqueStepID() {
        return STEP_ID;
    }

    @Override
    public ClcWizardStepModel next() {
        // Cleared on every call so that steps which stopped batching, or a branch that skips the
        // preview, leave no stale filters behind.
        batchableFilters.clear();
        BatchPreviewType previewType = determinePreviewType();

        switch (previewType) {
            case TABLE:
                setInputFilters();
                return tablePreviewStep;
            case TABLE_WORKFLOW_ELEMENT:
                setInputFilters();
                return batchableElementPreviewStep;
            case CANNOT_DETERMINE:
            case NONE:
                return next;
            default:
                throw new IllegalArgumentException("Unexpected preview type " + previewType);
        }
    }

    /**
     * Registers one shared supplier under the filter key of each step in the history that is
     * currently batching; steps not batching get no filter. getModel() is non-null here because
     * determinePreviewType already returned CANNOT_DETERMINE when it was null.
     */
    private void setInputFilters() {
        ClcWizardModel wizardModel = getModel();
        Collection<? extends BatchableWorkflowStep> batchableSteps = getBatchableSteps(wizardModel);
        Supplier<BatchableFilters.InputFilter> inputFilterProvider = new InputFilterSupplierImpl();

        for (BatchableWorkflowStep batchableStep : batchableSteps) {
            if (batchableStep.isBatching()) {
                batchableFilters.setFilter(batchableStep.getFilterKey(), inputFilterProvider);
            }
        }
    }

    /**
     * Before a wizard model is attached the handle is not consulted at all; otherwise the static
     * rule on the handle decides.
     */
    private BatchPreviewType determinePreviewType() {
        ClcWizardModel wizardModel = getModel();
        if (wizardModel == null) {
            return BatchPreviewType.CANNOT_DETERMINE;
        }

        return determinePreviewType(handle);
    }

    protected void cleanupNext() {
        tablePreviewStep.cleanup();
    }

    /**
     * Each get() fetches the table preview step's include predicate at that moment and wraps it as
     * an InputFilter, so later filter edits in that step are picked up.
     */
    private class InputFilterSupplierImpl implements Supplier<BatchableFilters.InputFilter> {
        @Override
        public BatchableFilters.InputFilter get() {
            @SuppressWarnings("PMD")
            Predicate<WorkflowInputObject> includePredicate = tablePreviewStep.getIncludePredicate();
            return new IncludePredicateAsInputFilter(includePredicate);
        }
    }

    /**
     * Keeps only the visited steps that implement BatchableWorkflowStep, in the order the history
     * yields them; other step types are skipped.
     */
    private static Collection<? extends BatchableWorkflowStep> getBatchableSteps(ClcWizardModel wizardModel) {
        Collection<BatchableWorkflowStep> result = new ArrayList<>();

        Collection<ClcWizardStepModel> stepHistory = wizardModel.getStepHistory();
        for (ClcWizardStepModel step : stepHistory) {
            if (step instanceof BatchableWorkflowStep) {
                BatchableWorkflowStep batchable = (BatchableWorkflowStep) step;
                result.add(batchable);
            }
        }

        return result;
    }

    /**
     * No preview when the handle reports it unavailable; otherwise a per-element preview if
     * batching is selected for any element, else the plain table preview. For example, available
     * with batching chosen on one element gives TABLE_WORKFLOW_ELEMENT.
     */
    static BatchPreviewType determinePreviewType(BatchConfigurationHandle handle) {
        if (!handle.isBatchPreviewAvailable()) {
            return BatchPreviewType.NONE;
        }

        if (handle.isBatchSelectedForAnyElement()) {
            return BatchPreviewType.TABLE_WORKFLOW_ELEMENT;
        } else {
            return BatchPreviewType.TABLE;
        }
    }
}
