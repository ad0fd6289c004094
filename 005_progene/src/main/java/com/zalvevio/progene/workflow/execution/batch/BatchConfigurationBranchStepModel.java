/*
 * Decides, when the wizard asks for the next step, whether the batch configuration step is shown
 * or skipped, and installs the matching deciders on the shared handle. The constructor builds the
 * configuration step and points the handle's delegating batch metadata at that step's metadata.
 * When configuration is needed, next() registers deciders and a distribute-iterate lookup that are
 * all backed by the configuration step, then returns that step. Otherwise it installs
 * element-batching or null deciders and jumps straight to the following step.
 */
package com.zalvevio.progene.workflow.execution.batch;

import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.progene.workflow.execution.BranchingClcWizardStepModel;
import com.zalvevio.progene.workflow.execution.SharedAlgoParametersSource;
import com.zalvevio.progene.workflow.execution.batch.element.BatchableElementAsserts;
import com.zalvevio.progene.workflow.execution.batch.element.BatchableWorkflowElementConfigurationStepModel;
import com.zalvevio.progene.workflow.execution.batch.element.BatchingWorkflowElementBatchDecider;
import com.zalvevio.progene.workflow.execution.batch.iterate.RewriteByInputOrganizationDecider;
import com.zalvevio.progene.workflow.execution.control.distribute.DistributeIterateLookup;
import com.zalvevio.progene.workflow.execution.control.distribute.DistributeIterateLookupProvider;

class BatchConfigurationBranchStepModel extends BranchingClcWizardStepModel {

    public BatchConfigurationBranchStepModel(BatchConfigurationHandle handle, ClcWizardStepModel next) {
        this.handle = handle;
        this.distributeIterateLookupProvider = handle.getDistributeIterateLookupProvider();
        configurationStep = new BatchConfigurationStepModel(handle, next);
        this.next = next;
        // The handle's metadata is a delegating wrapper, so anything that already holds it, such
        // as the lookup built in next(), reads this step's metadata.
        handle.useBatchMetadatas(configurationStep.getBatchMetadatas());
    }

    @Override
    public String getUniqueStepID() {
        return STEP_ID;
    }

    /**
     * The configuration step was created in the constructor, so this branch is the one that cleans
     * it up.
     */
    protected void cleanupNext() {
        configurationStep.cleanup();
    }

    @Override
    public ClcWizardStepModel next() {
        // Deciders are installed again on every call, so moving back and changing the batch
        // choices replaces whatever an earlier call set.
        if (handle.isBatchConfigurationNecessary()) {
            handle.setWorkflowBatchDecider(new BatchConfigurationStepModelAsWorkflowBatchDecider(
                    handle, configurationStep));
            handle.setRewriteByInputOrganizationDecider(new BatchConfigurationStepModelAsRewriteByInputOrganizationDecider(
                    handle, configurationStep));
            // The provider comes from the handle and may be null; in that case no lookup is
            // installed on either branch.
            if (distributeIterateLookupProvider != null) {
                SharedAlgoParametersSource algoParametersSource = handle.getAlgoParametersSource();
                DistributeIterateLookup lookup = new BatchConfigurationStepModelAsDistributeIterateLookup(
                        configurationStep, handle.getBatchMetadatas(), algoParametersSource);
                distributeIterateLookupProvider.setLookup(lookup);
            }
            return configurationStep;
        } else {
            // This is non-null only when exactly one element is batching. With none, or with
            // several, the null decider is used instead.
            BatchableWorkflowElementConfigurationStepModel batchingWorkflowElementStep = handle.getBatchingWorkflowElementStepIfSingleton();
            if (batchingWorkflowElementStep != null) {
                BatchableElementAsserts.assertOnlyOneElementBatching();
                handle.setWorkflowBatchDecider(new BatchingWorkflowElementBatchDecider(batchingWorkflowElementStep));
            } else {
                handle.setWorkflowBatchDecider(WorkflowBatchDecider.NULL_INSTANCE);
            }
            handle.setRewriteByInputOrganizationDecider(RewriteByInputOrganizationDecider.NULL_INSTANCE);
            if (distributeIterateLookupProvider != null) {
                distributeIterateLookupProvider.setLookup(DistributeIterateLookup.NULL_INSTANCE);
            }
            return next;
        }
    }

    private final BatchConfigurationHandle handle;
    private final DistributeIterateLookupProvider distributeIterateLookupProvider;
    private final BatchConfigurationStepModel configurationStep;
    private final ClcWizardStepModel next;

    private static final String STEP_ID = "workflow_batch_configuration_branch";
}
