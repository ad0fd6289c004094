// Stand-in for the absent workbench host.
package com.zalvevio.plugins.workflow;

import com.zalvevio.api.base.algorithm.Channel;
import com.zalvevio.api.base.algorithm.Multiplicity;
import com.zalvevio.api.base.algorithm.OutputChannel;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowHandler;
import com.zalvevio.api.clc.workflow.HostImplementations;

import java.util.List;
import java.util.Map;

// Creates the editable workflow model. The implementation is the plug-in's (set by the launcher,
// or found by its class name); the results are the plug-in's editable types.
public abstract class WorkflowFactory {
    public static final String IMPLEMENTATION = "com.zalvevio.progene.base.workflow.editor.EditableWorkflowFactory";
    private static WorkflowFactory instance;

    public static synchronized WorkflowFactory getInstance() {
        if (instance == null) {
            instance = HostImplementations.load(WorkflowFactory.class, IMPLEMENTATION);
        }
        return instance;
    }

    public static synchronized void setInstance(WorkflowFactory factory) {
        instance = factory;
    }

    public abstract <W extends Workflow> W createWorkflow();

    public abstract <E extends WorkflowElement> E createWorkflowElement(String classKey, String name);

    public abstract <C extends WorkflowConnection> C createWorkflowConnection(WorkflowElement source, WorkflowElement target,
            WorkflowHandler inputHandler, WorkflowHandler outputHandler);

    public abstract <G> G createWorkflowGroup(List<? extends WorkflowElement> elements,
            List<? extends WorkflowConnection> connections, String name);

    public abstract <H extends WorkflowHandler> H createWorkflowHandler(String classKey, String name, String description,
            boolean modifying, Multiplicity multiplicity, WorkflowHandler.ConnectedType connectedType,
            List<String> types, Map<String, List<String>> subtypes);

    public abstract <H extends WorkflowHandler> H createWorkflowHandler(Channel<?> channel);

    public abstract <H extends WorkflowHandler> H createWorkflowHandler(OutputChannel<?> channel);
}
