package com.zalvevio.progene.workflow.guide.launch;

import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.progene.base.workflow.control.batchset.IterateBatchSet;
import com.zalvevio.progene.base.workflow.control.batchset.IterateBatchSetImpl;
import com.zalvevio.progene.base.workflow.control.batchset.NamedInputSource;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObject;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObjectBatch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

/**
 * Builds the guide's preview batch set: a unit per batch of the batched (first) input, holding the
 * batch's objects that the preview's filter includes. Batches left empty by the filter give no unit.
 */
final class GuideBatchSets {

    static final String BATCH_COLUMN = "Batch";

    private GuideBatchSets() {
    }

    /** With a null iterate element the set is the workflow-level batching. */
    static IterateBatchSet create(WorkflowElement inputElement, List<? extends WorkflowInputObjectBatch> batches,
            Predicate<WorkflowInputObject> includePredicate, WorkflowElement iterateElement) {
        IterateBatchSetImpl.Builder builder = IterateBatchSetImpl.begin();
        if (iterateElement != null) {
            builder.iterateElement(iterateElement);
        } else {
            builder.externalBatching("Workflow-level batching");
        }
        builder.channelCount(1)
                .iterateChannel(0)
                .iterateColumns(Collections.singletonList(BATCH_COLUMN));
        NamedInputSource source = new NamedInputSource(inputElement.getName());
        for (WorkflowInputObjectBatch batch : batches) {
            List<WorkflowInputObject> included = new ArrayList<>();
            for (WorkflowInputObject object : batch.getObjects()) {
                if (includePredicate.test(object)) {
                    included.add(object);
                }
            }
            if (included.isEmpty()) {
                continue;
            }
            builder.beginUnit()
                    .inputSource(0, source)
                    .inputObjects(0, included)
                    .columnValue(BATCH_COLUMN, batch.getName())
                    .finishUnit();
        }
        return builder.finish();
    }
}
