// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.guide.link;

/** A captioned web link shown with a guide entry. */
public class WorkflowGuideInformationLink {
    private final String caption;
    private final String url;
    private final int order;

    public WorkflowGuideInformationLink(String caption, String url, int order) {
        this.caption = caption;
        this.url = url;
        this.order = order;
    }

    public String getCaption() {
        return caption;
    }

    public String getUrl() {
        return url;
    }

    public int getOrder() {
        return order;
    }
}
