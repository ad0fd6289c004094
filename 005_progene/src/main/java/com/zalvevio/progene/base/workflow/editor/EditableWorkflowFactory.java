/*
 * Makes editable workflows and their parts for the workflow plug-in. An element's class key
 * chooses its kind: a workflow input, a workflow output or, for every other key, a tool element.
 * Connections and groups are built from the editable element types, so the elements passed in must
 * already be editable; handlers that are not editable are first copied field by field into
 * editable ones.
 */
package com.zalvevio.progene.base.workflow.editor;

import com.zalvevio.api.base.algorithm.Channel;
import com.zalvevio.api.base.algorithm.Multiplicity;
import com.zalvevio.api.base.algorithm.OutputChannel;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowHandler;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.plugins.workflow.WorkflowFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Makes the parts of editable workflows: the workflow, its elements (a workflow input or output by
 * its class key, else a tool element), connections, groups and handlers.
 */
public class EditableWorkflowFactory extends WorkflowFactory {

    @Override
    @SuppressWarnings("unchecked")
    public <W extends Workflow> W createWorkflow() {
        // Each call gives a new, empty workflow with a fresh random unique id.
        return (W) new EditableWorkflow();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <E extends WorkflowElement> E createWorkflowElement(String classKey, String name) {
        // The input test runs first, so a key the base tool counts as both input and output
        // becomes an input.
        if (WorkflowBaseTool.isInputAction(classKey)) {
            return (E) new EditableInputWorkflowElement(classKey, name);
        }
        if (WorkflowBaseTool.isOutputAction(classKey)) {
            return (E) new EditableOutputWorkflowElement(classKey, name);
        }
        // Any other key, known to the base tool or not, makes a tool element.
        return (E) new EditableAlgoWorkflowElement(classKey, name);
    }

    /**
     * @param inputHandler  the handler on the target side (null into a workflow output)
     * @param outputHandler the handler on the source side (null out of a workflow input)
     */
    @Override
    @SuppressWarnings("unchecked")
    public <C extends WorkflowConnection> C createWorkflowConnection(WorkflowElement source, WorkflowElement target,
                                                                     WorkflowHandler inputHandler, WorkflowHandler outputHandler) {
        // Source and target are cast, so elements that are not editable throw ClassCastException
        // here; both handlers are first made editable.
        return (C) new DefaultEditableWorkflowConnection((EditableWorkflowElement) source, (EditableWorkflowElement) target,
                editable(inputHandler), editable(outputHandler));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <G> G createWorkflowGroup(List<? extends WorkflowElement> elements, List<? extends WorkflowConnection> connections, String name) {
        // Each element is cast into a typed list in the given order; the connections argument is
        // not used for the group.
        List<EditableWorkflowElement> members = new ArrayList<>();
        for (WorkflowElement each : elements) {
            members.add((EditableWorkflowElement) each);
        }
        return (G) new DefaultEditableWorkflowGroup(members, name);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <H extends WorkflowHandler> H createWorkflowHandler(String classKey, String name, String description, boolean modifying,
                                                              Multiplicity multiplicity, WorkflowHandler.ConnectedType connectedType,
                                                              List<String> types, Map<String, List<String>> subtypes) {
        return (H) new DefaultEditableWorkflowHandler(classKey, name, description, modifying, multiplicity, connectedType, types, subtypes);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <H extends WorkflowHandler> H createWorkflowHandler(Channel<?> channel) {
        // Builds the handler from the input channel.
        return (H) DefaultEditableWorkflowHandler.of(channel);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <H extends WorkflowHandler> H createWorkflowHandler(OutputChannel<?> channel) {
        // Builds the handler from the output channel.
        return (H) DefaultEditableWorkflowHandler.of(channel);
    }

    private EditableWorkflowHandler editable(WorkflowHandler handler) {
        // Null and editable handlers pass through unchanged, so a null end stays null on the
        // connection.
        if (handler == null || handler instanceof EditableWorkflowHandler) {
            return (EditableWorkflowHandler) handler;
        }
        // Copies each property into a new handler through the factory's own method, so the
        // connection never holds a handler that is not editable.
        return createWorkflowHandler(handler.getClassKey(), handler.getName(), handler.getDescription(), handler.isModifying(),
                handler.getMultiplicity(), handler.getConnectedType(), handler.getTypes(), handler.getSubtypes());
    }
}
