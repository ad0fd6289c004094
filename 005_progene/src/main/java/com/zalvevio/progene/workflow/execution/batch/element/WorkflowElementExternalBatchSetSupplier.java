/*
 * Turns the batches that a batchable element reports into an iterate batch set for the preview.
 * The registrant is asked for the batch caption, the member caption and the list of batches for
 * the one input. Each batch becomes one unit on a single channel, holding only the members that
 * the include predicate accepts. Batches that end up with no members are left out.
 */
package com.zalvevio.progene.workflow.execution.batch.element;

import com.zalvevio.api.clc.workflow.batchable.BatchableElementBatch;
import com.zalvevio.api.clc.workflow.batchable.BatchableElementBatchMember;
import com.zalvevio.api.clc.workflow.batchable.BatchableElementException;
import com.zalvevio.api.clc.workflow.batchable.BatchableElementInput;
import com.zalvevio.api.clc.workflow.batchable.BatchableElementRegistrant;
import com.zalvevio.progene.base.workflow.control.batchset.BatchSetUnavailableException;
import com.zalvevio.progene.base.workflow.control.batchset.InputSource;
import com.zalvevio.progene.base.workflow.control.batchset.IterateBatchSet;
import com.zalvevio.progene.base.workflow.control.batchset.IterateBatchSetImpl;
import com.zalvevio.progene.base.workflow.control.batchset.NamedInputSource;
import com.zalvevio.progene.base.workflow.control.batchset.WorkflowBatchSetsContext;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObject;
import com.zalvevio.progene.workflow.execution.batch.preview.AbstractBatchPreviewStepModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * Constructs an {@link IterateBatchSet} from a batching element (output, save element, ...).
 */
public class WorkflowElementExternalBatchSetSupplier implements AbstractBatchPreviewStepModel.IterateBatchSetSupplier {

    /**
     * All three are fixed at construction; each call to getIterateBatchSet asks the registrant
     * again, so the batches reflect its state at that moment.
     */
    private final BatchableElementInput batchableInput;
    private final BatchableElementRegistrant batchableRegistrant;
    private final Predicate<WorkflowInputObject> includePredicate;

    /**
     * Constructor
     */
    public WorkflowElementExternalBatchSetSupplier(
            BatchableElementInput batchableInput,
            BatchableElementRegistrant batchableRegistrant,
            Predicate<WorkflowInputObject> includePredicate) {

        this.batchableInput = batchableInput;
        this.batchableRegistrant = batchableRegistrant;
        this.includePredicate = includePredicate;
    }

    @SuppressWarnings("resource")
    @Override
    public IterateBatchSet getIterateBatchSet(WorkflowBatchSetsContext ctx) {
        // The set has one channel, index 0, and that channel is the one iterated over; every unit
        // below fills channel 0.
        IterateBatchSetImpl.Builder batchSetBuilder = IterateBatchSetImpl.begin();
        batchSetBuilder.externalBatching("Workflow-level batching");
        batchSetBuilder.channelCount(1);
        batchSetBuilder.iterateChannel(0);
        {
            // The batch caption is the only iterate column, and each unit stores its batch name
            // under it.
            String batchCaption = batchableRegistrant.getBatchCaption(batchableInput);
            batchSetBuilder.iterateColumns(
                    Collections.singletonList(batchCaption)
            );
            String inputSourceName = batchableRegistrant.getMemberCaption(batchableInput);
            // One named source, captioned with the member caption, is shared by every unit.
            NamedInputSource source = new NamedInputSource(inputSourceName);
            List<? extends BatchableElementBatch> batches;
            // A registrant failure is rethrown as BatchSetUnavailableException carrying the same
            // message.
            try {
                batches = batchableRegistrant.getBatches(batchableInput);
            } catch (BatchableElementException e) {
                throw new BatchSetUnavailableException(e.getMessage(), true);
            }
            // Each member is wrapped as a workflow input object and tested on its own, e.g.
            // batches X{a, b} and Y{c} with c rejected give a single unit X holding a and b.
            for (BatchableElementBatch batch : batches) {
                List<? extends BatchableElementBatchMember> members = batch.getMembers();
                List<WorkflowInputObject> inputObjects = new ArrayList<>(members.size());
                for (BatchableElementBatchMember member : members) {
                    BatchableElementBatchMemberAsWorkflowInputObject inputObject =
                            new BatchableElementBatchMemberAsWorkflowInputObject(member);
                    if (includePredicate.test(inputObject)) {
                        inputObjects.add(inputObject);
                    }
                }
                // Skipping here keeps empty units out of the set, so every unit holds at least one
                // input object.
                if (inputObjects.isEmpty()) {
                    continue;
                }
                IterateBatchSetImpl.Builder.BatchUnitBuilder batchUnitBuilder = batchSetBuilder.beginUnit();
                batchUnitBuilder.inputSource(0, (InputSource) source);
                batchUnitBuilder.columnValue(batchCaption, batch.getName());
                batchUnitBuilder.inputObjects(0, inputObjects);
                batchUnitBuilder.finishUnit();
            }
        }
        return batchSetBuilder.finish();
    }

}
