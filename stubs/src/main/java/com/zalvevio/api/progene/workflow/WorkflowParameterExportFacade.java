// Stand-in for the absent workbench host.
package com.zalvevio.api.progene.workflow;

import com.zalvevio.api.base.algorithm.parameter.AlgoInputSelection;
import com.zalvevio.api.base.algorithm.parameter.keys.ClcObjectKey;
import com.zalvevio.api.base.algorithm.parameter.keys.Key;
import com.zalvevio.api.base.workflow.ParameterisedWorkflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowParametersRetrieval;
import com.zalvevio.api.clc.workflow.HostImplementations;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import javax.swing.JTable;
import java.util.List;

/** Export of workflow parameters; implemented by the plug-in. */
public abstract class WorkflowParameterExportFacade {
    static final String IMPLEMENTATION = "com.zalvevio.progene.workflow.execution.export.WorkflowParameterExportFacadeImpl";
    private static WorkflowParameterExportFacade instance;

    public static synchronized WorkflowParameterExportFacade getInstance() {
        if (instance == null) {
            instance = HostImplementations.load(WorkflowParameterExportFacade.class, IMPLEMENTATION);
        }
        return instance;
    }

    public static synchronized void setInstance(WorkflowParameterExportFacade facade) {
        instance = facade;
    }

    public abstract List<WorkflowParameterExporter> getRegisteredWorkflowParameterExporter();

    public abstract ClcObjectKey createInputObjectKey(AlgoInputSelection inputSelection);

    public abstract List<Key<?>> getParameters(WorkflowElement element, WorkflowParametersRetrieval retrieval,
                                               WorkbenchManager manager);

    public abstract List<JTable> getParametersAsTables(ParameterisedWorkflow workflow, WorkbenchManager manager);
}
