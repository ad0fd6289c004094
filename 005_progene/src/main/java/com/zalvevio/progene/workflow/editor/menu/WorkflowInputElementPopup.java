/*
 * Element menu variant for input elements. Path handling, copy and help are dropped, rename and
 * configure are always enabled, and removal always includes the element's own cell.
 */
package com.zalvevio.progene.workflow.editor.menu;

import com.zalvevio.api.base.misc.ExplainedBoolean;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.workflow.editor.EditableWorkflowManager;
import com.zalvevio.progene.workflow.editor.graph.WorkflowGraph;
import com.zalvevio.progene.workflow.editor.graph.WorkflowGraphEditor;

import java.util.Collection;
import java.util.List;

class WorkflowInputElementPopup extends WorkflowElementPopup {

	private static final long serialVersionUID = 1L;

	WorkflowInputElementPopup(
			EditableWorkflowElement workflowElement,
			EditableWorkflowManager workflowManager,
			EditableWorkflow workflow,
			WorkflowGraphEditor editor,
			WorkflowGraph workflowGraph) {
		super(workflowElement, workflowManager, workflow, editor, workflowGraph);
	}


	@Override
	protected void pathHandling(ExplainedBoolean b) {
		// Do nothing
	}

	@Override
	protected void addCopyMenuItem(boolean enabled) { /* No op */ }

	@Override
	protected void help(ExplainedBoolean b){ /* No op */}

	@Override
	protected void removeElements( Collection<Object> selectedElements) {
		// The element's cell is added only if it is absent from the selection. Removing from this
		// menu deletes the element even when it was not selected, without listing it twice.
		List<Object> from = CreateList.from(selectedElements);
		Object cell = workflowGraph.findCellById(workflowElement);
		if(!selectedElements.contains(cell))
			from.add(cell);
		super.removeElements(from);
	}


	@Override
	protected void rename(ExplainedBoolean b) {
		// The caller's availability check is replaced by ExplainedBoolean.TRUE, so the item is
		// always enabled.
		super.rename(ExplainedBoolean.TRUE);
	}

	@Override
	protected void configure(ExplainedBoolean b) {
		super.configure(ExplainedBoolean.TRUE);
	}
}
