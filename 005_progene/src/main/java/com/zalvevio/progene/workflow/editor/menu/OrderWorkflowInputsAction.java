/*
 * Swing action that hands the ordering of a workflow's inputs to OrderWorkflowInputs. The same
 * helper decides whether the action is enabled and then runs the configuration.
 */
package com.zalvevio.progene.workflow.editor.menu;

import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.workflow.manager.configure.orderworkflow.OrderWorkflowInputs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class OrderWorkflowInputsAction extends AbstractAction {

    private static final long serialVersionUID = 1L;
    private final OrderWorkflowInputs orderWorkflowInputs;

    public OrderWorkflowInputsAction(EditableWorkflow workflow, WorkbenchManager manager) {
        // One helper is built per action and reused for both isEnabled and actionPerformed.
        orderWorkflowInputs = new OrderWorkflowInputs(workflow, manager);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        orderWorkflowInputs.configure();
    }
    
    @Override
    public boolean isEnabled() {
        // Enablement is asked of the helper each time, so it reflects the workflow's current
        // state.
        return orderWorkflowInputs.canOrderWorkflowInputs();
    }
}
