// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow;

import com.zalvevio.api.base.math.misc.Source;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowParametersRetrieval;
import com.zalvevio.api.clc.base.workflow.execution.WorkflowExecutionListener;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.base.workflow.GenericWorkflowAlgo;

import java.util.List;

/** Creates the algo that runs a whole workflow. */
public final class WorkflowAlgoFacade {
    private WorkflowAlgoFacade() {
    }

    public static GenericWorkflowAlgo createWorkflowAlgo(WorkbenchManager manager, WorkflowParametersRetrieval retrieval,
                                                         Workflow workflow,
                                                         Source<PersistenceStructure[]> intermediateLocationParentSource,
                                                         List<? extends WorkflowExecutionListener> listeners) {
        return new GenericWorkflowAlgo(manager, retrieval, workflow, intermediateLocationParentSource, listeners);
    }
}
