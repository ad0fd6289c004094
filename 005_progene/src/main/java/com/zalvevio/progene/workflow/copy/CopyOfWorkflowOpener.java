package com.zalvevio.progene.workflow.copy;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.clc.workflows.WorkflowElementBeanParameterInternal;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.framework.workspace.Workspace;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.workflow.WorkflowFactory;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.workflow.editor.WorkflowEditor;
import com.zalvevio.progene.workflow.editor.util.WorkflowGraphTool;

import java.util.Collection;

/**
 * The default way of opening a workflow as "Copy of"
 */
public class CopyOfWorkflowOpener {

    private final WorkbenchManager manager;

    public CopyOfWorkflowOpener(WorkbenchManager manager) {
        this.manager = manager;
    }

    /**
     * Override to configure specialized history entry.
     *
     * Default implementation returns a new standard entry.
     *
     * @return the history entry
     */
    protected HistoryEntry createHistoryEntry() {
        return new HistoryEntry("Workflow created", manager);
    }

    /**
     * Opens a copy of/duplicate of the specified workflow. The name of the copy is
     * "Copy of &lt;Name of workflow&gt;".
     */
    public void openCopyOfWorkflow(Workflow sourceWorkflow, ClcAction workflowAction) {
        // Usage is recorded before the copy is built, so it is logged even if a later step throws.
        manager.getUsageInformationCollector().openCopyOfWorkflowInvoked(sourceWorkflow);

        final EditableWorkflow workflow = WorkflowFactory.getInstance().createWorkflow();

        // Naming, API version, history and the subclass hook run inside a no-undo block, so this
        // initial setup of the copy is not offered as undoable edits.
        workflow.startNoUndoBlock();
        workflow.setName("Copy of " + sourceWorkflow.getName());
        workflow.setWorkflowApiVersion(sourceWorkflow.getWorkflowApiVersion());
        HistoryEntry historyEntry = createHistoryEntry();
        workflow.addHistory(historyEntry);
        additionalBeforeAddingToEditor(sourceWorkflow, workflow);
        workflow.endNoUndoBlock();
        Workspace currentWorkspace = manager.getWorkspaceManager().getCurrentWorkspace();
        // The editor opened for the workflow is assumed to be a WorkflowEditor; any other editor
        // type makes this cast throw ClassCastException.
        WorkflowEditor editor = (WorkflowEditor)currentWorkspace.edit(new ClcObject[]{workflow});
        editor.addToEditorAndLayout(workflowAction);


        // Outputs are read only after the editor has added and laid out the action, so elements
        // added by that call also get an output name.
        final Collection<EditableWorkflowElement> workflowOutputs = workflow.getWorkflowOutputs();
        for (EditableWorkflowElement workflowOutput : workflowOutputs) {
            WorkflowGraphTool.ensureOutputNameSet(workflowOutput, workflow);
        }

        // Runs outside the no-undo block above; an override that edits the workflow must open its
        // own block to keep those edits out of undo.
        additionalAfterAddingToEditor(sourceWorkflow, workflow);
    }

    /**
     * The default implementation does nothing,
     */
    protected void additionalBeforeAddingToEditor(Workflow sourceWorkflow, EditableWorkflow editableWorkflow) {

    }

    /**
     * The default implementation does nothing,
     */
    protected void additionalAfterAddingToEditor(Workflow sourceWorkflow, EditableWorkflow editableWorkflow) {

    }

    /**
     * Called whenever the parameters of a particular element/element in the editable workfow should be modified.
     *
     * The default implementation simply replaces the parameters with the ones that have been modified.
     *
     * @param element
     * @param algoParameters
     */
    protected void onModifiedParameters(EditableWorkflowElement element, AlgoParameters algoParameters) {
        // Replaces the element's whole parameter set with one converted from the given parameters,
        // not just the changed values.
        WorkflowElementBeanParameterInternal newParameters = WorkflowElementBeanParameterInternal.createFrom(algoParameters);
        element.setParameters(newParameters);

    }
}
