/*
 * Reports a workflow element whose locked, must-be-set reference parameter has no items,
 * identified by the element and its object key.
 */
package com.zalvevio.progene.workflow.execution.refdata;

import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.base.workflow.WorkflowElement;

public class WorkflowReferenceDataSnapshotUnsetElement {
    private final WorkflowElement element;
    private final ClcObjectKey objectKey;

    public WorkflowReferenceDataSnapshotUnsetElement(final WorkflowElement element, ClcObjectKey objectKey) {
        this.element = element;
        this.objectKey = objectKey;
    }

    /**
     * Display label naming the element and the key's role, e.g. "Map with role reference".
     */
    public String getDescription() {
        return element.getName() + " with role " + objectKey.getRole();
    }

    @Override
    public String toString() {
        return element + " (" + objectKey + ")";
    }
}
