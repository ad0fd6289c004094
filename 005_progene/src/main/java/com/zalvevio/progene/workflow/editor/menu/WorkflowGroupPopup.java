/*
 * Context menu for a workflow group, offering configure, rename, dissolve, and collapse or expand
 * of the group's cell in the graph. Items are built in the constructor through the menu item
 * builder, each bound to one listener field. Dissolve and rename wrap their model change in an
 * undo block.
 */
package com.zalvevio.progene.workflow.editor.menu;

import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowGroup;
import com.zalvevio.progene.workflow.editor.EditableWorkflowManager;
import com.zalvevio.progene.workflow.editor.graph.WorkflowGraph;
import com.zalvevio.progene.workflow.editor.graph.WorkflowGraphEditor;
import com.zalvevio.progene.workflow.editor.util.WorkflowGraphTool;
import com.zalvevio.progene.workflow.editor.util.WorkflowMenuItemBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class WorkflowGroupPopup extends WorkflowGraphPopup {

	private static final long serialVersionUID = 1L;
	private final EditableWorkflowGroup group;
	private final Object cell;
	/**
	 * Set from the constructor argument and read by the configure listener; it shadows the
	 * inherited field, which is given null.
	 */
	private final EditableWorkflowManager workflowManager;

	WorkflowGroupPopup(EditableWorkflowGroup group,
			EditableWorkflow workflow,
			WorkflowGraph workflowGraph,
			WorkflowGraphEditor workflowUI,
			EditableWorkflowManager workflowManager) {
		super(null, workflow, workflowGraph, workflowUI);
		this.group = group;
		this.workflowManager = workflowManager;
		// Graph cell of the group, used by the collapse and expand items.
		this.cell = workflowGraph.findCellById(group);

		// Add configure item
		WorkflowMenuItemBuilder.newMenuItem()
			.named("Configure group")
			.perform(configure)
			.addTo(this);
		WorkflowMenuItemBuilder.newMenuItem()
			.named("Rename group")
			.perform(rename)
			.addTo(this);
		// Add remove item
		WorkflowMenuItemBuilder.newMenuItem()
			.named("Dissolve group")
			.perform(remove)
			.addWithSeparatorTo(this);

		// Read once when the menu is built, so exactly one of collapse and expand is enabled.
		boolean collapsed = workflowGraph.isCollapsed(cell);
		WorkflowMenuItemBuilder.newMenuItem()
			.named("Collapse elements in group")
			.perform(collapse)
			.enabledWhen(!collapsed)
			.addTo(this);
		WorkflowMenuItemBuilder.newMenuItem()
			.named("Expand elements in group")
			.perform(uncollapse)
			.enabledWhen(collapsed)
			.addTo(this);
	}

	/**
	 * Listener fields are initialized right after the super call and before the constructor body,
	 * so they are already set when passed to perform. They read group and cell only when fired,
	 * after the constructor has assigned them.
	 */
	private final transient ActionListener configure= new ActionListener(){
		public void actionPerformed(ActionEvent e) {
			workflowManager.configureGroup(group, WorkflowGraphTool.getSameGroups(workflow, group));
		}
	};

	private final transient ActionListener collapse= new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				workflowGraph.collapse(cell, true);
			}
	};

	private final transient ActionListener uncollapse= new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				workflowGraph.collapse(cell, false);
			}
	};

	private final transient ActionListener remove = new ActionListener(){
		public void actionPerformed(ActionEvent e) {
			// One undo block, so dissolving the group is undone in one step.
			workflow.startUndoBlock("ungroup elements");
			workflow.removeWorkflowGroups(CreateList.of(group));
			workflow.endUndoBlock();
		}
	};

	private final transient ActionListener rename = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// The current group name is the suggestion, and String.valueOf turns a null name into
			// the text null. A null result leaves the group unchanged.
			String newName = WorkflowGraphTool.getNewName(
					workflow.getAllElements(), graphEditor.getComponent(),
					String.valueOf(group.getName()), null, "group");
			if (newName != null) {
				group.startUndoBlock("rename");
				group.setName(newName);
				group.endUndoBlock();
			}
		}
	};
}
