// Stand-in for the absent workbench host.
package com.zalvevio.api.clc.workflow.util;

import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.clc.base.workflow.restrict.WorkflowRestriction;

/** Tells which data types a workflow input may take because of one channel it feeds. */
public class InputElementTypeFilter {
    private final WorkflowRestriction restriction;

    public InputElementTypeFilter(WorkflowRestriction restriction) {
        this.restriction = restriction;
    }

    public boolean isAccepted(Class<?> type) {
        return restriction.accepts(type);
    }

    public String getDescription() {
        return restriction.getDescription();
    }

    public WorkflowElement getElement() {
        return restriction.getElement();
    }
}
