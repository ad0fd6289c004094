/*
 * Static factory that creates the editor's graph model and its Swing editor as the concrete
 * ClcWorkflowGraph and ClcWorkflowGraphEditor types. The editor is handed an existing
 * WorkflowGraph, such as one returned by workflowGraph, together with the same workflow, manager
 * and design.
 */
package com.zalvevio.progene.workflow.editor.graph;

import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.workflow.editor.EditableWorkflowManager;
import com.zalvevio.progene.workflow.editor.WorkflowEditor;
import com.zalvevio.progene.workflow.editor.WorkflowEditorActionProvider;
import com.zalvevio.progene.workflow.editor.graph.design.WorkflowDesign;

public final class WorkflowGraphFactory {

    /**
     * The private constructor keeps this class static-only, so it cannot be instantiated.
     */
    private WorkflowGraphFactory() {
        
    }
    
    public static WorkflowGraph workflowGraph(
            EditableWorkflow workflow, 
            EditableWorkflowManager workflowManager,
            WorkflowDesign design, WorkflowEditor workflowEditor
    ) {
        // Each graph gets its own new WorkflowEdgeValidation, built for the same workflow that the
        // graph displays.
        return new ClcWorkflowGraph(
                workflow,
                new WorkflowEdgeValidation(workflow),
                workflowManager,
                design,  
                workflowEditor);
    }

    public static WorkflowGraphEditor workflowGraphEditor(EditableWorkflow workflow,
            WorkflowGraph workflowGraph, EditableWorkflowManager workflowManager,
            WorkbenchManager workbenchManager, WorkflowEditorActionProvider actionProvider,
            WorkflowDesign defaultDesign) {

        return new ClcWorkflowGraphEditor(workflow, workflowGraph,
                workflowManager, workbenchManager, actionProvider, defaultDesign);
    }
    
}
