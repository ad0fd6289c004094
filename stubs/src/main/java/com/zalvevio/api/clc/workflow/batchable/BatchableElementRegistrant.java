// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.batchable;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.clc.base.workflow.metadata.MetadataColumnAndValue;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** An extension that lets a workflow element split a workflow run into batches of its own. */
public abstract class BatchableElementRegistrant {
    public abstract boolean supports(BatchableElementInput input);

    /** Null when batching is possible. */
    public String getBatchingDisabledReason(BatchableElementInput input) {
        return null;
    }

    /** Keys that only apply when batching (removed from the element's parameters for each batch). */
    public Collection<? extends Key<?>> getAdditionalKeysWhenBatching(BatchableElementInput input) {
        return Collections.emptyList();
    }

    public abstract List<? extends BatchableElementBatch> getBatches(BatchableElementInput input)
        throws BatchableElementException;

    public abstract void populateParametersForBatch(BatchableElementInput input, BatchableElementBatch batch,
                                                    List<? extends BatchableElementBatchMember> members,
                                                    AlgoParameters parameters) throws BatchableElementException;

    public Collection<? extends MetadataColumnAndValue> getAdditionalResultMetadataEntriesForBatch(
        BatchableElementInput input, BatchableElementBatch batch, List<? extends BatchableElementBatchMember> members) {
        return Collections.emptyList();
    }

    public String getBatchCaption(BatchableElementInput input) {
        return "Batch";
    }

    public String getMemberCaption(BatchableElementInput input) {
        return "Member";
    }
}
