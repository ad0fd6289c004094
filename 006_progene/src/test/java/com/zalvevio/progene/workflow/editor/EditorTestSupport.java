/*
 * Helpers that build workflows through the workbench's own actions for tests in other packages.
 * newWorkflow fires the New Workflow action and takes the last opened object; editorManager wraps
 * a workflow in a DefaultEditableWorkflowManager; motifSearchWorkflow uses both to add and connect
 * three elements; exportInstaller writes an installer file and returns the id it installs under.
 */
package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.base.workflow.WorkflowIdClassification;
import com.zalvevio.api.clc.base.workflow.export.WorkflowExporterFactoryManager;
import com.zalvevio.api.clc.base.workflow.export.WorkflowInstallationData;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.workflow.WorkflowFactory;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** For tests outside this package: a new workflow as File > New > Workflow opens it, the editor's manager of it, and its installer. */
public final class EditorTestSupport {
    private EditorTestSupport() {
    }

    public static EditableWorkflow newWorkflow(WorkbenchManager manager) {
        ClcAction create = manager.getActionManager().getAction("com.zalvevio.progene.workflow.editor.action.CreateWorkflowAction");
        create.actionPerformed(new ActionEvent(create, ActionEvent.ACTION_PERFORMED, "New Workflow"));
        List<?> opened = manager.getWorkspaceManager().getCurrentWorkspace().getOpenedObjects();
        // Relies on the action appending the new workflow to the end of the workspace's opened
        // objects, so the last entry is the workflow just created.
        return (EditableWorkflow) opened.get(opened.size() - 1);
    }

    public static EditableWorkflowManager editorManager(EditableWorkflow workflow, WorkbenchManager manager) {
        // Each call starts from a new empty list and a new element factory bound to the same
        // workflow and manager.
        return new DefaultEditableWorkflowManager(workflow, new ArrayList<>(), new DefaultEditableWorkflowElementFactory(workflow, manager), manager);
    }

    /** A new workflow: Input, Motif Search, Output, connected in that order. */
    public static EditableWorkflow motifSearchWorkflow(WorkbenchManager manager) {
        EditableWorkflow workflow = newWorkflow(manager);
        EditableWorkflowManager editor = editorManager(workflow, manager);
        // Adds the input template, the motif search tool and the output template in one call; they
        // then sit in separate input, element and output lists, each read at index 0.
        editor.addActions(List.of(com.zalvevio.api.clc.workflow.util.WorkflowBaseTool.INPUT_TEMPLATE_PLUGIN,
                manager.getActionManager().getAction("motif_search_action"), com.zalvevio.api.clc.workflow.util.WorkflowBaseTool.OUTPUT_TEMPLATE_PLUGIN));
        EditableWorkflowElement input = workflow.getWorkflowInputs().get(0);
        EditableWorkflowElement motifs = workflow.getWorkflowElements().get(0);
        EditableWorkflowElement output = workflow.getWorkflowOutputs().get(0);
        // The first connection passes only the tool's input handler and the second only its output
        // handler; the side facing the workflow's input or output element is null.
        editor.addConnections(List.of(
                WorkflowFactory.getInstance().createWorkflowConnection(input, motifs, motifs.getInputHandlers().get(0), null),
                WorkflowFactory.getInstance().createWorkflowConnection(motifs, output, null, motifs.getOutputHandlers().get(0))));
        return workflow;
    }

    /** Exports the workflow's installer (.cpw) with the installer wizard's default toolbox group; returns the id it installs under. */
    public static String exportInstaller(EditableWorkflow workflow, File cpw, WorkbenchManager manager) throws IOException {
        WorkflowInstallationData data = new WorkflowInstallationData();
        data.setActionGroup(PublicActionGroupKeys.WORKFLOW_ACTIONGROUP_KEY);
        WorkflowExporterFactoryManager.getInstance().createExporter(workflow, data, cpw, manager, true).export();
        // The id is derived from the workflow's unique id, not read back from the exported file.
        return WorkflowIdClassification.createWorkflowPluginIdFromSimpleId(workflow.getUniqueId());
    }
}
