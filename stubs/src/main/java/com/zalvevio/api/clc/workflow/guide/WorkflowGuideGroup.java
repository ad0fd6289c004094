// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.guide;

/** A group of guide entries; groups may nest. */
public class WorkflowGuideGroup {
    private final String caption;
    private final int order;
    private final WorkflowGuideGroup parent;

    public WorkflowGuideGroup(String caption, int order, WorkflowGuideGroup parent) {
        this.caption = caption;
        this.order = order;
        this.parent = parent;
    }

    public String getCaption() {
        return caption;
    }

    public int getOrder() {
        return order;
    }

    /** Null for a top group. */
    public WorkflowGuideGroup getParent() {
        return parent;
    }
}
