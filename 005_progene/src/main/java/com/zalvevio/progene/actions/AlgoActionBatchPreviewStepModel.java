package com.zalvevio.progene.actions;

import com.zalvevio.api.base.algorithm.PersistenceStructureBatchSet;
import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.base.util.IteratorTools;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.batchset.BatchSetCallback;
import com.zalvevio.api.free.algorithm.batchset.BatchSetCancelledException;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.progene.base.workflow.control.batchset.IterateBatchSet;
import com.zalvevio.progene.base.workflow.control.batchset.WorkflowBatchSets;
import com.zalvevio.progene.base.workflow.control.batchset.WorkflowBatchSetsContext;
import com.zalvevio.progene.base.workflow.input.ClcObjectAsWorkflowInputObject;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObject;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObjectBatch;
import com.zalvevio.progene.workflow.execution.PersistenceWorkflowInputObjectBatch;
import com.zalvevio.progene.workflow.execution.batch.BatchSetCancelledUncheckedException;
import com.zalvevio.progene.workflow.execution.batch.preview.AbstractBatchPreviewStepModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * Model used in the AlgoAction batch preview view.
 */
public class AlgoActionBatchPreviewStepModel extends AbstractBatchPreviewStepModel implements AlgoAction.AlgoBatchStep {
    /**
     * Source of the externally defined batches. It is queried again each time the supplier below
     * is asked for a batch set.
     */
    private final ExternalBatchSetSource externalBatchSetSource;

    public AlgoActionBatchPreviewStepModel(ExternalBatchSetSource externalBatchSetSource, ClcWizardStepModel next) {
        super(next);
        this.externalBatchSetSource = externalBatchSetSource;
    }

    @Override
    public ClcWizardStepModel getStepModel() {
        // This model is itself the wizard step used for the batch preview.
        return this;
    }

    @Override
    public Predicate<ClcObject> getClcObjectIncludePredicate() {
        // The include predicate is read once, when this method runs, and the returned lambda keeps
        // using that instance.
        final Predicate<WorkflowInputObject> includePredicate = getIncludePredicate();
        // Wraps each ClcObject so that the workflow-input predicate can test it.
        return (ClcObject input) -> includePredicate.test(new ClcObjectAsWorkflowInputObject(input));
    }

    @Override
    protected List<BatchOverview> createBatchOverviews(BatchSetCallback callback) throws BatchSetCancelledException {
        // The supplier postpones reading the external batch set until the overview asks for it.
        IterateBatchSetSupplier batchSetSupplier = new AlgoExternalBatchSetSupplier(callback);
        BatchOverview batchOverview = getBatchOverview("Batching", "tool", batchSetSupplier, callback);
        // There is always exactly one overview, which covers every batch of the tool.
        return Collections.singletonList(batchOverview);
    }

    /**
     * Converts the external batch set into workflow input batches, keeping its order and batch
     * names. A cancel through the callback propagates as BatchSetCancelledException.
     */
    private IterateBatchSet getExternalBatchSet(BatchSetCallback callback) throws BatchSetCancelledException {
        PersistenceStructureBatchSet externalBatchSet = externalBatchSetSource.getExternalBatchSet(callback);
        List<WorkflowInputObjectBatch> batches = new ArrayList<>(externalBatchSet.size());
        for (PersistenceStructureBatchSet.PersistenceStructureBatch batch : externalBatchSet) {
            // A batch with no selected container was determined by a single input object.
            boolean determinedBySingletonInputObject = batch.getBasedOnSelectedContainer() == null;
            PersistenceContainer batchContainer = batch.getPersistenceContainer();
            // Collects all inputs of the batch into a list up front.
            List<ClcObject> inputs = IteratorTools.getList(batch.getClcObjectIteratorProvider().iterator());
            PersistenceWorkflowInputObjectBatch workflowBatch = new PersistenceWorkflowInputObjectBatch(
                    batch.getName(), inputs, batchContainer, determinedBySingletonInputObject);
            batches.add(workflowBatch);
        }
        return WorkflowBatchSets.createExternalBatchingForAlgo(batches);
    }

    private class AlgoExternalBatchSetSupplier implements IterateBatchSetSupplier {
        private final BatchSetCallback callback;

        public AlgoExternalBatchSetSupplier(BatchSetCallback callback) {
            this.callback = callback;
        }

        @Override
        public IterateBatchSet getIterateBatchSet(WorkflowBatchSetsContext ctx) {
            try {
                return getExternalBatchSet(callback);
            } catch (BatchSetCancelledException e) {
                // The supplier method declares no checked exception, so a cancel is rethrown
                // unchecked with the original as its cause.
                throw new BatchSetCancelledUncheckedException(e);
            }
        }
    }
}
