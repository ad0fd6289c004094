/*
 * Lets the user reorder the incoming connections of a workflow element in a modal dialog. The
 * connections are sorted by priority on construction and shown in that order in a movable list. On
 * OK, their positions in the list become priorities 1 to n within one undo block. The action is
 * only enabled when there are at least two connections.
 */
package com.zalvevio.progene.workflow.editor.menu;

import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowConnection;
import com.zalvevio.progene.workflow.editor.EditableWorkflowManager;
import com.zalvevio.progene.workflow.editor.MovableListPanel;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

class OrderInputsAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    /**
     * Holds the caller's list, which the constructor sorts in place, so the caller sees the new
     * order too.
     */
    private final List<EditableWorkflowConnection> connections;
    private final EditableWorkflow workflow;
    private final EditableWorkflowManager workflowManager;
    private final JComponent parent;

    OrderInputsAction(List<EditableWorkflowConnection> connections,
                      EditableWorkflow workflow,
                      EditableWorkflowManager workflowManager,
                      JComponent parent) {
        this.workflow = workflow;
        this.workflowManager = workflowManager;
        this.parent = parent;
        this.connections = connections;
        // Sorting here makes the dialog open with the connections in their current priority order.
        Collections.sort(connections, WorkflowBaseTool.COMPARE_PRIORITY);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        createAndShowDialog();
    }

    private void createAndShowDialog() {
        final MovableListPanel<EditableWorkflowConnection> movableListPanel = new MovableListPanel<EditableWorkflowConnection>() {
            @Override
            protected void initDataModel(
                    DefaultListModel<EditableWorkflowConnection> model) {
                // The model is filled from the same list, so its size equals connections.size(),
                // which confirmPressed relies on.
                for (EditableWorkflowConnection workflowConnection : connections) {
                    model.addElement(workflowConnection);
                }
            }

            @Override
            protected ListCellRenderer<EditableWorkflowConnection> createRenderer() {
               return new ConnectionRenderer();
            }
        };

        // The dialog's owner window is looked up from the parent component.
        ClcDialog dialog = new ClcDialog((Window) ClcMessages.getDialogOrFrame(parent), "OK", "Cancel", (String) null) {

            private static final long serialVersionUID = 1L;

            @Override
            protected void confirmPressed() {
                // Priorities are given from 1 in list order. For example, if the user moves three
                // connections into the order C, A, B, then C gets 1, A gets 2 and B gets 3.
                int index = 1;
                // All order changes go into one undo block, so a single undo restores the previous
                // priorities.
                workflow.startUndoBlock("priority setting of connection");
                for (int i = 0; i < connections.size(); i++) {
                    EditableWorkflowConnection con = movableListPanel.getDataModel().get(i);
                    workflowManager.setConnectionOrder(con, index++);
                }
                workflow.endUndoBlock();
                // The dialog is closed only after the priorities are written. Cancel skips this
                // method and changes nothing.
                super.confirmPressed();
            }
        };

        dialog.setComponent(movableListPanel.getComponent());
        dialog.pack();
        // Because the dialog is modal, setVisible blocks until the user confirms or cancels.
        dialog.setModal(true);
        dialog.setTitle("Order Inputs");
        dialog.setLocationRelativeTo(parent);
        dialog.setVisible(true);
    }

    @Override
    public boolean isEnabled() {
        // Ordering needs at least two connections. With zero or one connection the action is
        // disabled.
        return connections.size() > 1;
    }

    /**
     * A single JLabel is reused for every cell. It shows the source element's name, followed by
     * the output reference's name in parentheses when that reference is not null.
     */
    private static class ConnectionRenderer extends JLabel implements ListCellRenderer<EditableWorkflowConnection> {

        private static final long serialVersionUID = 1L;
        /**
         * The large right inset widens every cell, which makes the list wider than its text.
         */
        private static final Border BORDER = BorderFactory.createEmptyBorder(0, 1, 0, 100);

        @Override
        public Component getListCellRendererComponent( JList<? extends EditableWorkflowConnection> list, EditableWorkflowConnection value, int index, boolean isSelected, boolean cellHasFocus) {
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            StringBuilder sb = new StringBuilder(value.getSource().getName());
            if (value.getOutputReference() != null) {
                sb.append(" (" + value.getOutputReference().getName() + ")");
            }
            setText(sb.toString());
            setBorder(BORDER);
            // JLabel is not opaque by default, so without this the selection background would not
            // be painted.
            setOpaque(true);
            return this;
        }
    }
}
