/*
 * Declares the editing operations on a workflow: adding elements from a dialog or a plugin list,
 * connecting, configuring, grouping and ungrouping, removing, marking inputs and outputs, and
 * creating snippets. It also extends WorkflowActionFilterContainer, so any implementation carries
 * the action filters as well. DefaultConfigurationListener uses it only through configureElement.
 */
package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.base.framework.ClcPlugin;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowConnection;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowGroup;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowHandler;
import com.zalvevio.progene.workflow.editor.actionFilter.WorkflowActionFilterContainer;
import com.zalvevio.progene.workflow.editor.graph.WorkflowStructureCollector;

import java.util.Collection;
import java.util.List;

/**
 * Access to modifying a workflow via user interaction.
 */
public interface EditableWorkflowManager extends WorkflowActionFilterContainer {

    void addNewElementsFromDialog();

    /**
     * allowMultiple controls whether the dialog result may hold more than one action.
     */
    Collection<ClcPlugin> getSelectedActionsFromDialog(boolean allowMultiple);

    void renameWorkflowElement(EditableWorkflowElement element, String newName);

    /**
     * Both this and the target variant take the existing element, the plugin to create the new
     * element from, the two handlers and the new element's name.
     */
    void addNewElementAsSourceWithConnection(EditableWorkflowElement element, ClcPlugin plugin,
                                             EditableWorkflowHandler fromHandler, EditableWorkflowHandler toHandler, String name);

    void addNewElementAsTargetWithConnection(EditableWorkflowElement element, ClcPlugin plugin,
                                             EditableWorkflowHandler fromHandler, EditableWorkflowHandler toHandler, String name);

    boolean addConnection(EditableWorkflowConnection connection);

    boolean addConnections(Collection<EditableWorkflowConnection> connections);

    void addWorkflowElements(Collection<EditableWorkflowElement> elements);

    void configure(EditableWorkflowElement element);

    void configureGroup(EditableWorkflowGroup workflowGroup, List<EditableWorkflowGroup> addedGroups);

    /**
     * The settings carry the migration-support flag from AddNewElementsSettings.
     */
    void addNewElements(AddNewElementsSettings settings, ClcPlugin[] selectedClasses);

    void addWorkflowGroups(Collection<EditableWorkflowGroup> groups);

    /**
     * DefaultConfigurationListener calls this with parameters built from the wizard's
     * configuration and those read from the element.
     */
    void configureElement(EditableWorkflowElement workflowElement,
                          WorkflowElementBeanParameterInternal newParameters,
                          WorkflowElementBeanParameterInternal oldParameters);

    void ungroup(Collection<? extends EditableWorkflowElement> elements);

    /**
     * order is the position given to the connection.
     */
    void setConnectionOrder(EditableWorkflowConnection connection, int order);

    void removeAll(EditableWorkflow workflow);

    void removeGroups(Collection<EditableWorkflowGroup> collection);

    void removeConnections(Collection<EditableWorkflowConnection> collection);

    void removeElements(Collection<? extends EditableWorkflowElement> collection);

    void addWorkflowInputs(Collection<EditableWorkflowElement> c);

    void removeWorkflowInputs(Collection<EditableWorkflowElement> c);

    void addWorkflowOutputs(Collection<EditableWorkflowElement> c);

    void removeWorkflowOutputs(Collection<EditableWorkflowElement> c);

    /**
     * Receives the collected structure of the part of the workflow to turn into a snippet.
     */
    void createSnippet(WorkflowStructureCollector workflowStructureCollector);

    void addActions(Collection<? extends ClcPlugin> actions);

}
