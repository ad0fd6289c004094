/*
 * Holds one reference-data item together with the workflow element and object key it belongs to,
 * as placed by the snapshot in its missing and existing lists.
 */
package com.zalvevio.progene.workflow.execution.refdata;

import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.progene.workflow.execution.refdatamapping.WorkflowElementReferenceDataMapping;

public class WorkflowReferenceDataSnapshotElement {
    private final WorkflowElement element;
    private final ClcObjectKey objectKey;
    private final WorkflowElementReferenceDataMapping.Item item;

    public WorkflowReferenceDataSnapshotElement(final WorkflowElement element, ClcObjectKey objectKey,
            final WorkflowElementReferenceDataMapping.Item item) {
        this.element = element;
        this.objectKey = objectKey;
        this.item = item;
    }

    /**
     * Display label joining element and item names; e.g. element "Map" and item "genome" give
     * "Map: genome".
     */
    public String getDescription() {
        return element.getName() + ": " + item.getName();
    }

    @Override
    public String toString() {
        return element + " (" + objectKey + "): " + item;
    }
}
