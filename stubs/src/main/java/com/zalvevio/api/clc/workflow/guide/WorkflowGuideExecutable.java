// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.guide;

import com.zalvevio.api.clc.workflow.guide.caption.WorkflowGuideStructuredCaption;
import com.zalvevio.api.clc.workflow.guide.search.WorkflowGuideSearchableTerms;

/** Something the guide can run: a workflow or a single tool. */
public abstract class WorkflowGuideExecutable {
    public abstract String getCaption();

    public WorkflowGuideSearchableTerms getSearchableTerms() {
        return WorkflowGuideSearchableTerms.NONE;
    }

    public WorkflowGuideStructuredCaption getStructuredCaption() {
        return WorkflowGuideStructuredCaption.NONE;
    }

    public int getOrder() {
        return 0;
    }
}
