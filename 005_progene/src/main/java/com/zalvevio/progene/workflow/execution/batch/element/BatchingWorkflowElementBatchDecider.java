/*
 * Turns a batchable element's configuration into a set of workflow batches, at most one for each
 * batch the registrant reports. For each batch it filters the members, deep-copies the configured
 * parameters, has the registrant rewrite the element's own parameters, and wraps the result with a
 * batch name, index and result metadata. The decider always reports external, simple batching. Its
 * fields are fixed at construction, and each createBatchSet call starts from a new copy of the
 * parameters taken from the context.
 */
package com.zalvevio.progene.workflow.execution.batch.element;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.util.CollectionTools;
import com.zalvevio.api.base.workflow.ParameterisedWorkflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.metadata.DefaultMetadataColumnAndValue;
import com.zalvevio.api.clc.base.workflow.metadata.MetadataColumnAndValue;
import com.zalvevio.api.clc.workflow.batchable.BatchableElementBatch;
import com.zalvevio.api.clc.workflow.batchable.BatchableElementBatchMember;
import com.zalvevio.api.clc.workflow.batchable.BatchableElementException;
import com.zalvevio.api.clc.workflow.batchable.BatchableElementInput;
import com.zalvevio.api.clc.workflow.batchable.BatchableElementRegistrant;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;
import com.zalvevio.progene.workflow.execution.batch.BatchDefinition;
import com.zalvevio.progene.workflow.execution.batch.WorkflowBatchDecider;
import com.zalvevio.progene.workflow.execution.batch.WorkflowBatchDeciderException;
import com.zalvevio.progene.workflow.execution.batch.batchable.BatchableFilters;
import com.zalvevio.progene.workflow.execution.batch.support.AbstractWorkflowBatchImpl;
import com.zalvevio.progene.workflow.execution.batch.support.AbstractWorkflowBatchParameterisedWorkflow;
import com.zalvevio.progene.workflow.execution.batch.support.AbstractWorkflowBatchSet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Decides how to compute the batches for an element.
 */
public class BatchingWorkflowElementBatchDecider implements WorkflowBatchDecider {

    private final WorkflowElement element;
    private final BatchableElementInput batchableInput;
    private final BatchableElementRegistrant batchableRegistrant;
    /**
     * May be null, in which case every member of every batch is kept.
     */
    private final BatchableFilters.InputFilter inputFilter;

    /**
     * Reads the filter from the step once, here, so a filter set on the step afterwards is not
     * seen by this decider.
     */
    public BatchingWorkflowElementBatchDecider(BatchableWorkflowElementConfigurationStepModel step) {
        this(
                step.getElement(),
                step.getBatchableInput(),
                step.getBatchableRegistrant(),
                step.getInputFilterIfSet()
        );
    }

    public BatchingWorkflowElementBatchDecider(WorkflowElement element, BatchableElementInput batchableInput, BatchableElementRegistrant batchableRegistrant, BatchableFilters.InputFilter inputFilter) {
        this.element = element;
        this.batchableInput = batchableInput;
        this.batchableRegistrant = batchableRegistrant;
        this.inputFilter = inputFilter;
    }

    @Override
    public boolean isExternalBatching() {
        return true;
    }

    @Override
    public boolean isSimpleExternalBatching() {
        return true;
    }

    @Override
    public AlgoExecutionEnvironment.WorkflowBatchSet createBatchSet(WorkflowBatchSetContext ctx) throws WorkflowBatchDeciderException {
        // Find keys to remove
        Collection<? extends Key<?>> additionalKeys = batchableRegistrant.getAdditionalKeysWhenBatching(batchableInput);
        Collection<String> parameterKeysToRemove;
        if (additionalKeys.size() > 0) {
            parameterKeysToRemove = new ArrayList<>(additionalKeys.size());
            for (Key<?> additionalKey : additionalKeys) {
                parameterKeysToRemove.add(additionalKey.getUniqueKey());
            }
        } else {
            parameterKeysToRemove = Collections.<String>emptySet();
        }

        // Create batches
        Map<String, WorkflowElementBeanParameterInternal> configuredParameters = ctx.createCopiedConfiguredParameters();
        List<? extends BatchableElementBatch> batches;
        try {
            batches = batchableRegistrant.getBatches(batchableInput);
        } catch (BatchableElementException e) {
            // A registrant failure becomes a WorkflowBatchDeciderException that keeps the message
            // and the cause, and no batch is created.
            throw new WorkflowBatchDeciderException("Failed to determine batches:" + e.getMessage(), e);
        }
        List<BatchingElementWorkflowBatch> wfBatches = new ArrayList<>(batches.size());
        for (BatchableElementBatch batch : batches) {
            // Find the members to use (considering filters)
            List<? extends BatchableElementBatchMember> members;
            // Example: in a batch with members A, B and C where the filter accepts only B, the
            // batch continues with [B]. A batch where the filter accepts no member is skipped and
            // takes no index.
            if (inputFilter != null) {
                List<? extends BatchableElementBatchMember> unfilteredMembers = batch.getMembers();
                List<BatchableElementBatchMember> filteredMembers = new ArrayList<>();
                for (BatchableElementBatchMember member : unfilteredMembers) {
                    // Each member is wrapped so the filter sees it as an imported input carrying
                    // the member's name.
                    BatchableElementBatchMemberAsWorkflowInputObject workflowInputObject =
                            new BatchableElementBatchMemberAsWorkflowInputObject(member);
                    boolean include = inputFilter.include(workflowInputObject);
                    if (include) {
                        filteredMembers.add(member);
                    }
                }
                if (filteredMembers.isEmpty()) {
                    // Skip
                    continue;
                }
                members = filteredMembers;
            } else {
                members = batch.getMembers();
            }
            // Cloned for each batch, because this map is changed below and given to this batch's
            // workflow. Sharing it would let batches overwrite each other's parameters.
            Map<String, WorkflowElementBeanParameterInternal> copiedConfiguredParameters = CollectionTools.createDeepCloneOf(configuredParameters);
            String elementUniqueId = element.getUniqueId();
            WorkflowElementBeanParameterInternal forElement = copiedConfiguredParameters.get(elementUniqueId);
            AlgoParameters algoParameters = WorkflowBaseTool.toAlgoParameters(forElement);
            // Remove parameter-keys which the element extension wants
            for (String parameterKeyToRemove : parameterKeysToRemove) {
                algoParameters.removeParameter(parameterKeyToRemove);
            }
            try {
                // Passes the filtered member list, not batch.getMembers(), so the registrant sees
                // only the members that were kept.
                batchableRegistrant.populateParametersForBatch(batchableInput, batch, members, algoParameters);
            } catch (BatchableElementException e) {
                // A failure on any batch ends the whole call, and the batches built so far are
                // thrown away.
                throw new WorkflowBatchDeciderException("Failed to populate batch " + batch.getName() + ":" + e.getMessage(), e);
            }
            // Replace the element's parameters with the populated ones
            WorkflowElementBeanParameterInternal newForElement = WorkflowElementBeanParameterInternal.createFrom(algoParameters);
            copiedConfiguredParameters.put(elementUniqueId, newForElement);

            String batchName = batch.getName();

            // The index is the number of batches kept so far, so indices run from 0 with no gaps
            // even when batches are skipped. With batches X, Y and Z where Y is skipped, X gets 0
            // and Z gets 1.
            int batchIndex = wfBatches.size();
            BatchDefinition definition = new BatchDefinition(batchIndex);

            // The metadata lists the "Batch identifier" entry first, followed by the registrant's
            // extra entries in the order it returns them.
            Collection<MetadataColumnAndValue> resultMetadataEntries = new ArrayList<>();
            // Add the batch identifier
            resultMetadataEntries.add(new DefaultMetadataColumnAndValue("Batch identifier", batchName));
            Collection<? extends MetadataColumnAndValue> additionalEntries =
                    batchableRegistrant.getAdditionalResultMetadataEntriesForBatch(batchableInput, batch, members);
            if (additionalEntries.size() > 0) {
                resultMetadataEntries.addAll(additionalEntries);
            }

            // The same definition object is given to both the parameterised workflow and the
            // batch.
            ParameterisedWorkflow pmWorkflow = new BatchingElementParameterisedWorkflow(
                    batchName,
                    definition,
                    copiedConfiguredParameters,
                    resultMetadataEntries,
                    ctx
            );
            BatchingElementWorkflowBatch wfBatch = new BatchingElementWorkflowBatch(
                    batchName,
                    pmWorkflow,
                    ctx,
                    definition
            );
            wfBatches.add(wfBatch);
        }
        // The list keeps the registrant's order with skipped batches left out. It is empty when
        // every batch was skipped or none was reported.
        return new BatchingElementWorkflowBatchSet(ctx, wfBatches);
    }

    /**
     * Adds nothing to its superclass; the constructor only passes its arguments on.
     */
    private static class BatchingElementParameterisedWorkflow extends AbstractWorkflowBatchParameterisedWorkflow {
        public BatchingElementParameterisedWorkflow(
                String batchName,
                BatchDefinition definition,
                Map<String, WorkflowElementBeanParameterInternal> copiedConfiguredParameters,
                Collection<? extends MetadataColumnAndValue> resultMetadataEntries,
                WorkflowBatchSetContext ctx) {
            super(
                    batchName,
                    definition,
                    copiedConfiguredParameters,
                    resultMetadataEntries,
                    ctx
            );
        }
    }

    /**
     * Like the class above, it only forwards its constructor arguments to the superclass.
     */
    private static class BatchingElementWorkflowBatch extends AbstractWorkflowBatchImpl {
        public BatchingElementWorkflowBatch(String name, ParameterisedWorkflow pmWorkflow, WorkflowBatchSetContext ctx, BatchDefinition definition) {
            super(
                    name,
                    pmWorkflow,
                    ctx,
                    definition
            );
        }
    }

    private static class BatchingElementWorkflowBatchSet extends AbstractWorkflowBatchSet {

        private final List<BatchingElementWorkflowBatch> wfBatches;

        public BatchingElementWorkflowBatchSet(WorkflowBatchSetContext ctx, List<BatchingElementWorkflowBatch> wfBatches) {
            super(ctx);
            this.wfBatches = wfBatches;
        }

        /**
         * Returns the list itself, not a copy.
         */
        public Collection<BatchingElementWorkflowBatch> getBatches() {
            return wfBatches;
        }
    }
}
