/*
 * Base for the actions that create a new workflow. It supplies the icon, mnemonic and tooltip
 * text. On execution it builds a workflow through the factory, names it, records a history entry
 * and opens it for editing in the current workspace. Subclasses choose only the key, name and
 * action group.
 */
package com.zalvevio.progene.workflow.actions;

import com.zalvevio.api.free.actions.framework.DefaultClcAction;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.plugins.workflow.WorkflowFactory;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

abstract class CreateWorkflowAction extends DefaultClcAction {

  private static final long serialVersionUID = 1L;

  public final ClcIcon createIcon() {
    return new DefaultClcIcon("actions/workflow_new");
  }

  @Override
  public void init(WorkbenchManager manager) {
    // Runs the base setup first so the mnemonic is added to an initialised action.
    super.init(manager);
    putValue(MNEMONIC_KEY, KeyEvent.VK_W);
  }

  public final String getToolbarDescription() {
    return "Create a new workflow";
  }

  @Override
  public final String getToolTip() {
    return getToolbarDescription();
  }

  protected final void execute(ActionEvent e) throws Exception {
    EditableWorkflow workflow = WorkflowFactory.getInstance().createWorkflow();
    // Naming and the history entry sit inside a no-undo block, so they are not recorded as
    // undoable edits of the new workflow.
    workflow.startNoUndoBlock();
    workflow.setName("Workflow");
    workflow.addHistory(new HistoryEntry("Workflow created", manager));
    workflow.endNoUndoBlock();
    // Opening happens after the no-undo block is closed, so the editor gets a fully named
    // workflow.
    manager.getWorkspaceManager().getCurrentWorkspace().edit(new ClcObject[] { workflow });
  }
}
