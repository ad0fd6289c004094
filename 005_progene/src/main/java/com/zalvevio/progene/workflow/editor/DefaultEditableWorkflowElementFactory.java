/*
 * Creates editable workflow elements for a plugin, using an index that
 * WorkflowWorkbenchTool.findIndexFor derives from the plugin's class key and the workflow's
 * elements.
 */
package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.base.framework.Identifiable;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.workflow.WorkflowFactory;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;

final class DefaultEditableWorkflowElementFactory {

    private final WorkbenchManager manager;
    private final EditableWorkflow workflow;

    DefaultEditableWorkflowElementFactory(EditableWorkflow workflow, WorkbenchManager manager) {
        this.workflow = workflow;
        this.manager = manager;
    }

    EditableWorkflowElement create(Identifiable plugin, String name) {

        String classKey = plugin.getClassKey();
        int findIndexFor = WorkflowWorkbenchTool.findIndexFor(classKey, workflow.getAllElements());
        String elementName = name;
        // Example: an index of 3 turns the name "Trim" into "Trim (3)"; output actions and indexes
        // of 1 or less keep the name unchanged.
        if (!WorkflowBaseTool.isOutputAction(plugin) && findIndexFor > 1) {
            elementName = elementName + " (" + findIndexFor + ")";
        }

        EditableWorkflowElement element = WorkflowFactory.getInstance().createWorkflowElement(classKey, elementName);
        WorkflowWorkbenchTool.adoptWorkflowElement(element, manager);
        // The same index becomes the execution number even when the name was left unchanged.
        element.setExecutionNumber(findIndexFor);
        return element;
    }
}
