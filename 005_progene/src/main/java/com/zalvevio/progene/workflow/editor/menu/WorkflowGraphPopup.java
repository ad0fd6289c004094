/*
 * Common base for the workflow graph context menus, holding the manager, workflow, graph and
 * editor that the menu items act on. Subclasses set these once through a constructor. The
 * three-argument form leaves the graph null, so subclasses built that way have no graph to use.
 */
package com.zalvevio.progene.workflow.editor.menu;

import com.zalvevio.api.free.gui.components.ClcPopupMenu;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.workflow.editor.EditableWorkflowManager;
import com.zalvevio.progene.workflow.editor.graph.WorkflowGraph;
import com.zalvevio.progene.workflow.editor.graph.WorkflowGraphEditor;

abstract class WorkflowGraphPopup extends ClcPopupMenu {

	private static final long serialVersionUID = 1L;

	protected final EditableWorkflowManager workflowManager;
	protected final EditableWorkflow workflow;
	protected final WorkflowGraph workflowGraph;
	protected final WorkflowGraphEditor graphEditor;

	protected WorkflowGraphPopup(EditableWorkflowManager workflowManager, EditableWorkflow workflow, WorkflowGraphEditor graphEditor) {
		this(workflowManager, workflow, null, graphEditor);
	}

	protected WorkflowGraphPopup(EditableWorkflowManager workflowManager, EditableWorkflow workflow, WorkflowGraph workflowGraph, WorkflowGraphEditor graphEditor) {
		this.workflowManager = workflowManager;
		this.workflow = workflow;
		this.workflowGraph = workflowGraph;
		this.graphEditor = graphEditor;
	}
}
