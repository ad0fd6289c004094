/*
 * Context action in the action tree that opens an editable copy of a workflow-backed action. The
 * target action is found by classkey in the action manager. The action is enabled only when that
 * key is a workflow plugin id and a workflow can be obtained for the action. Executing hands the
 * workflow and its action to a CopyOfWorkflowOpener subclass. In debug mode with Shift held, the
 * copy also takes the source's name, simple id and description.
 */
package com.zalvevio.progene.workflow.actions;

import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowIdClassification;
import com.zalvevio.api.clc.framework.action.tree.AbstractActionTreeContextAction;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowActionFacade;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.workflow.copy.CopyOfWorkflowOpener;

import java.awt.event.ActionEvent;

public class ShowWorkflowActionTreeAction extends AbstractActionTreeContextAction {

  public static final String CLASS_KEY = "ShowWorkflowActionTreeAction";

  private static final long serialVersionUID = 4453001165484020698L;

  public static final String PLUGIN_GROUP = "progene";

  public static final String CAPTION = "Open Copy of Workflow";

  @Override
  public void init(WorkbenchManager manager) {
    super.init(manager);
    // If the custom toolbox group is not found, the action is simply not added to any group.
    ActionGroup actionGroup = getManager().getActionManager().findActionGroup("toolbox_custom_action_group");
    if (actionGroup != null) {
      actionGroup.addAction(this);
    }
  }

  @Override
  public boolean isEnabled() {
    // The id check comes first, so the workflow lookup runs only for workflow plugin keys.
    return WorkflowIdClassification.isWorkflowPluginId(classkey) && getWorkflow() != null;
  }

  @Override
  public String getClassKey() {
    return CLASS_KEY;
  }

  @Override
  public String getName() {
    return CAPTION;
  }

  protected void execute(ActionEvent e) {
    boolean shouldClone;
    // Shift is tested by masking the modifiers: with DEBUGMODE on and Shift held the masked value
    // is nonzero and shouldClone becomes true, while outside debug mode Shift has no effect.
    if (ApplicationContext.DEBUGMODE && (e.getModifiers() & ActionEvent.SHIFT_MASK) > 0) {
      shouldClone = true;
    } else {
      shouldClone = false;
    }
    // The action is fetched once and used both for the workflow lookup and for the opener, so both
    // refer to the same action.
    ClcAction workflowAction = getWorkflowAction();
    Workflow workflow = getWorkflow(workflowAction);
    CopyOfWorkflowOpener copyOfWorkflowOpener = new ShowWorkflowCopyOfWorkflowOpener(shouldClone);
    copyOfWorkflowOpener.openCopyOfWorkflow(workflow, workflowAction);
  }

  private ClcAction getWorkflowAction() {
    return manager.getActionManager().getAction(classkey);
  }

  private final Workflow getWorkflow() {
    ClcAction workflowAction = getWorkflowAction();
    return getWorkflow(workflowAction);
  }

  private Workflow getWorkflow(ClcAction workflowAction) {
    return WorkflowActionFacade.getInstance().getWorkflow(workflowAction);
  }

  private class ShowWorkflowCopyOfWorkflowOpener extends CopyOfWorkflowOpener {

    private final boolean shouldClone;

    public ShowWorkflowCopyOfWorkflowOpener(boolean shouldClone) {
      super(ShowWorkflowActionTreeAction.this.manager);
      this.shouldClone = shouldClone;
    }

    @Override
    protected void additionalBeforeAddingToEditor(Workflow sourceWorkflow, EditableWorkflow editableWorkflow) {
      // The base work runs first, and clone mode then overwrites the name, unique id and
      // description with the source's values.
      super.additionalBeforeAddingToEditor(sourceWorkflow, editableWorkflow);
      if (shouldClone) {
        editableWorkflow.setName(sourceWorkflow.getName());
        // The source id is a plugin id; only its simple form is stored in the copy.
        editableWorkflow.setUniqueId(WorkflowIdClassification.getSimpleIdFromPluginId(sourceWorkflow.getUniqueId()));
        editableWorkflow.setDescription(sourceWorkflow.getDescription());
      }
    }
  }
}
