/*
 * Builds the right-click menu for a connection in the workflow graph with Jump to Source, Jump to
 * Destination and Remove. Both jump items share JumpToElementAction: a subclass picks one end of
 * the connection, and the base class asks the graph editor to navigate to it. Remove works on the
 * graph's current selection and is enabled from the selection size read while the menu is built.
 */
package com.zalvevio.progene.workflow.editor.menu;

import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowConnection;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.workflow.editor.EditableWorkflowManager;
import com.zalvevio.progene.workflow.editor.graph.WorkflowGraph;
import com.zalvevio.progene.workflow.editor.graph.WorkflowGraphEditor;
import com.zalvevio.progene.workflow.editor.util.WorkflowMenuItemBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * The popup used when right-clicking an edge in the workflow graph
 * 
 */
class WorkflowEdgePopup extends WorkflowGraphPopup {
  private static final long serialVersionUID = 1L;

  WorkflowEdgePopup(EditableWorkflowConnection connection, EditableWorkflowManager workflowManager, EditableWorkflow workflow, WorkflowGraph workflowGraph, WorkflowGraphEditor graphEditor) {
    super(workflowManager, workflow, workflowGraph, graphEditor);
    WorkflowMenuItemBuilder.newMenuItem().named("Jump to Source").perform(new JumpToSourceAction(connection)).addTo(this);
    WorkflowMenuItemBuilder.newMenuItem().named("Jump to Destination").perform(new JumpToTargetAction(connection)).addTo(this);
    // The enabled state is worked out once, from the selection at the moment the menu is built; a
    // selection of zero elements disables Remove.
    WorkflowMenuItemBuilder.newMenuItem().named("Remove").perform(new RemoveEdgeAction()).enabledWhen(workflowGraph.getSelectedElements().size() > 0).addTo(this);
  }

  /**
   * Template for the jump items: subclasses supply only the element, and the navigation call stays
   * in one place.
   */
  private abstract class JumpToElementAction implements ActionListener {

    protected abstract EditableWorkflowElement getElement();

    @Override
    public void actionPerformed(ActionEvent e) {
      EditableWorkflowElement element = getElement();
      graphEditor.navigateTo(element);
    }
  }

  private class JumpToSourceAction extends JumpToElementAction {
    /**
     * The connection is captured when the menu is built, so the jump targets this edge whatever
     * the selection is later.
     */
    private final EditableWorkflowConnection connection;

    public JumpToSourceAction(EditableWorkflowConnection connection) {
      this.connection = connection;
    }

    @Override
    protected EditableWorkflowElement getElement() {
      return connection.getSource();
    }
  }

  private class JumpToTargetAction extends JumpToElementAction {
    private final EditableWorkflowConnection connection;

    public JumpToTargetAction(EditableWorkflowConnection connection) {
      this.connection = connection;
    }

    @Override
    protected EditableWorkflowElement getElement() {
      return connection.getTarget();
    }
  }

  private class RemoveEdgeAction implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
      // Reads the selection again on click, not the snapshot that was used to enable the item.
      graphEditor.deleteSelection(workflowGraph.getSelectedElements());
    }
  }
}
