/*
 * Wraps the Iterate element that opens a loop, with equality and hash code taken from that
 * element, so two wrappers of one Iterate are equal and work as map or set keys.
 */
package com.zalvevio.progene.base.workflow.control.distribute;

import com.zalvevio.api.base.workflow.WorkflowElement;

/**
 * The Iterate element that opens the loop a Collect and Distribute element closes.
 */
public final class UpstreamBeginIterate {

    private final WorkflowElement iterateElement;

    UpstreamBeginIterate(WorkflowElement iterateElement) {
        this.iterateElement = iterateElement;
    }

    public WorkflowElement getIterateElement() {
        return iterateElement;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UpstreamBeginIterate && ((UpstreamBeginIterate) o).iterateElement.equals(iterateElement);
    }

    @Override
    public int hashCode() {
        return iterateElement.hashCode();
    }
}
