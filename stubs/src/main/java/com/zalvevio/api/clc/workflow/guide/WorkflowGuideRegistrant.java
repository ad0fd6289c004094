// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.guide;

import com.zalvevio.api.clc.workflow.guide.link.WorkflowGuideInformationLink;
import com.zalvevio.api.clc.workflow.guide.search.WorkflowGuideSearchableTerms;

import java.util.List;

/** What a plug-in registers with the guide: a captioned entry in a group, with one or more executables. */
public abstract class WorkflowGuideRegistrant {
    public abstract String getCaption();

    public abstract WorkflowGuideGroup getGroup();

    public abstract List<? extends WorkflowGuideExecutable> getExecutables();

    public int getOrder() {
        return 0;
    }

    /** Null when there is none. */
    public WorkflowGuideInformationLink getInformationLink() {
        return null;
    }

    public WorkflowGuideSearchableTerms getSearchableTerms() {
        return WorkflowGuideSearchableTerms.NONE;
    }
}
