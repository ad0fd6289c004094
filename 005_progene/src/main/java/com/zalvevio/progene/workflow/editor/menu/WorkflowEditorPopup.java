/*
 * Adds the workflow-wide commands to a general popup supplied by the caller: add elements, order
 * workflow inputs, layout, select all and remove all. The items go into generalPopup, not into
 * this popup itself. Their enabled states are fixed at build time, from the element count and from
 * the order-inputs action. Each listener is an instance field that calls the manager, graph or
 * editor inherited from WorkflowGraphPopup.
 */
package com.zalvevio.progene.workflow.editor.menu;

import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.workflow.editor.EditableWorkflowManager;
import com.zalvevio.progene.workflow.editor.graph.WorkflowGraph;
import com.zalvevio.progene.workflow.editor.graph.WorkflowGraphEditor;
import com.zalvevio.progene.workflow.editor.util.WorkflowMenuItemBuilder;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPopupMenu;

/**
 * The popup used when right-clicking the empty area of an editable workflow
 * 
 */
class WorkflowEditorPopup extends WorkflowGraphPopup {
  private static final long serialVersionUID = 1L;
  private static final String NO_ELEMENTS = "Add elements to the workflow";
  private static final String REMOVE_ALL = "Remove All";
  private static final String ADD_ELEMENT = "Add Elements...";

  WorkflowEditorPopup(EditableWorkflow workflow, WorkflowGraph workflowGraph, WorkflowGraphEditor graphEditor, EditableWorkflowManager workflowManager,
      WorkbenchManager workbenchManager, JPopupMenu generalPopup) {
    super(workflowManager, workflow, workflowGraph, graphEditor);
    // Separates these items from whatever the caller has already put into generalPopup.
    generalPopup.addSeparator();
    // Field initializers run right after the super call and before the rest of the constructor
    // body, so newElementAction and the other listener fields are already set here.
    WorkflowMenuItemBuilder.newMenuItem().named(ADD_ELEMENT).image("actions/add").enabledWhen(true).perform(newElementAction).addTo(generalPopup);
    OrderWorkflowInputsAction orderWorkflowInputsAction = new OrderWorkflowInputsAction(workflow, workbenchManager);
    // Whether the item is enabled comes from OrderWorkflowInputsAction.isEnabled at build time,
    // and the disabled tooltip states the two-input minimum.
    WorkflowMenuItemBuilder.newMenuItem().named("Order Workflow Inputs...").perform(orderWorkflowInputsAction).enabledWhen(orderWorkflowInputsAction.isEnabled())
        .toolTipIfDisabled("The workflow must have at least two inputs.").addWithSeparatorTo(generalPopup);
    // Worked out once; for example, an empty workflow (size 0) disables Layout, Select All and
    // Remove All, and each shows the NO_ELEMENTS tooltip.
    boolean hasElements = workflow.size() > 0;
    WorkflowMenuItemBuilder.newMenuItem().named("Layout").perform(layoutAction).enabledWhen(hasElements).toolTipIfDisabled(NO_ELEMENTS).addTo(generalPopup);
    WorkflowMenuItemBuilder.newMenuItem().named("Select All").perform(selectAllAction).enabledWhen(hasElements).toolTipIfDisabled(NO_ELEMENTS).addTo(generalPopup);
    WorkflowMenuItemBuilder.newMenuItem().named(REMOVE_ALL).image("actions/blue_delete").perform(removeAllAction).enabledWhen(hasElements)
        .toolTipIfDisabled(NO_ELEMENTS).addTo(generalPopup);
  }

  /**
   * Marked transient, so Java serialization of the popup skips the listener.
   */
  private final transient ActionListener removeAllAction = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      workflowManager.removeAll(workflow);
    }
  };

  private final transient ActionListener newElementAction = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      workflowManager.addNewElementsFromDialog();
    }
  };

  private final transient ActionListener layoutAction = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      workflowGraph.layout(null);
    }
  };

  private final transient ActionListener selectAllAction = new ActionListener() {
    public void actionPerformed(ActionEvent e) {
      graphEditor.selectAll();
    }

  };
}
