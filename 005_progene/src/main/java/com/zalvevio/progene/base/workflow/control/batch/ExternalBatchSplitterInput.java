package com.zalvevio.progene.base.workflow.control.batch;

import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.progene.base.workflow.input.WorkflowInputObjectBatch;
import com.zalvevio.progene.base.workflow.metadata.MetadataValueSource;

import java.util.Collection;
import java.util.List;

/**
 * What the workflow-level (external) batching is split from: the input elements to batch on,
 * their objects, and how to match them.
 */
public interface ExternalBatchSplitterInput {

    enum ExternalBatchMode {
        /** A batch per batch of the primary input; other inputs are matched by batch name. */
        SIMPLE,
        /** A batch per value of the primary input's metadata column; other inputs matched by value. */
        METADATA
    }

    ExternalBatchMode getBatchMode();

    Collection<WorkflowElement> getBatchOnInputs();

    List<? extends WorkflowInputObjectBatch> getBatches(WorkflowElement inputElement);

    boolean isPrimaryInput(WorkflowElement inputElement);

    /** The metadata column the input is grouped by (metadata mode). */
    String getColumnName(WorkflowElement inputElement);

    MetadataValueSource getMetadataValueSource(WorkflowElement inputElement);
}
