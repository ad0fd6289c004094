// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow.action;

import com.zalvevio.api.free.workbench.WorkflowActionGroup;

public interface WorkflowActionGroupContributor {
    void contributeTo(WorkflowActionGroup actionGroup);
}
