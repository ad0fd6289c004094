package com.zalvevio.progene.base.workflow.control.batch;

import java.util.Collections;
import java.util.List;

/**
 * The batches a workflow run is split into, in run order.
 */
public class ExternalBatches {

    private final List<ExternalBatch> batches;

    ExternalBatches(List<ExternalBatch> batches) {
        this.batches = Collections.unmodifiableList(batches);
    }

    public List<ExternalBatch> getBatches() {
        return batches;
    }
}
