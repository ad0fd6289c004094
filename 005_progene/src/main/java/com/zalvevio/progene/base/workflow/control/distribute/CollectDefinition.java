package com.zalvevio.progene.base.workflow.control.distribute;

import com.zalvevio.api.base.workflow.WorkflowElement;

/**
 * A Collect and Distribute element together with the Iterate element whose loop it closes.
 */
public final class CollectDefinition {

    private final WorkflowElement collectElement;
    private final UpstreamBeginIterate upstreamBeginIterate;

    CollectDefinition(WorkflowElement collectElement, UpstreamBeginIterate upstreamBeginIterate) {
        this.collectElement = collectElement;
        this.upstreamBeginIterate = upstreamBeginIterate;
    }

    public WorkflowElement getCollectElement() {
        return collectElement;
    }

    /** The Iterate the loop begins with; null when none is upstream (an invalid workflow). */
    public UpstreamBeginIterate getUpstreamBeginIterate() {
        return upstreamBeginIterate;
    }

    /** The name shown for the definition: the name of the Collect and Distribute element. */
    public String getCaption() {
        return collectElement.getName();
    }

    @Override
    public String toString() {
        return getCaption();
    }
}
