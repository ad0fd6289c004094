/*
 * Shows a modal dialog in which the user rearranges the workflow's inputs and writes the chosen
 * order back to the workflow on OK. The list panel starts with the inputs in their current order
 * and shows each entry by its name. Confirming copies the panel's data model into a list and
 * passes it to updateWorkflowInputOrder inside one undo block. canOrderWorkflowInputs lets callers
 * check that at least two inputs exist before offering this dialog.
 */
package com.zalvevio.progene.workflow.manager.configure.orderworkflow;

import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.workflow.editor.MovableListPanel;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;

/**
 * Contributing an option for changing the order in which workflow inputs are asked for input.
 */
public final class OrderWorkflowInputs {

    private final WorkbenchManager workbenchManager;

    private final EditableWorkflow workflow;

    public OrderWorkflowInputs(EditableWorkflow workflow, WorkbenchManager workbenchManager) {
        this.workflow = workflow;
        this.workbenchManager = workbenchManager;
    }

    /**
     * Each call builds a new panel and a new dialog, so the list always starts from the workflow's
     * order at the time of the call.
     */
    public void configure() {

        // panel for moving inputs into the right order
        final MovableListPanel<EditableWorkflowElement> movableListPanel = new MovableListPanel<EditableWorkflowElement>() {
            @Override
            protected void initDataModel(DefaultListModel<EditableWorkflowElement> model) {
                // The panel's initial order is exactly the order returned by getWorkflowInputs.
                for (EditableWorkflowElement workflowInputs : workflow.getWorkflowInputs()) {
                    model.addElement(workflowInputs);
                }
            }

            @Override
            protected ListCellRenderer<EditableWorkflowElement> createRenderer() {
                return new InputRenderer();
            }
        };

        // configuration dialog which uses the movable list panel
        ClcDialog dialog = new ClcDialog((Window) ClcMessages.getDialogOrFrame(workbenchManager.getCurrentMainFrame()),
                "OK", "Cancel", (String) null) {

            private static final long serialVersionUID = 1L;

            @Override
            protected void confirmPressed() {
                // Starting the undo block before the update and ending it afterwards groups the
                // reordering into one undoable step.
                workflow.startUndoBlock("Updating order of workflow inputs");
                // The data model is read at confirm time, so it holds the order the user left
                // after moving entries.
                List<EditableWorkflowElement> orderedWorkflowInputs = getListFromDataModel(movableListPanel.getDataModel());
                workflow.updateWorkflowInputOrder(orderedWorkflowInputs);
                workflow.endUndoBlock();
                // The base confirm handling runs only after the new order has been written to the
                // workflow.
                super.confirmPressed();
            }

            private List<EditableWorkflowElement> getListFromDataModel(DefaultListModel<EditableWorkflowElement> dataModel) {
                // Presized to the model size; the enumeration yields elements from top to bottom,
                // which becomes the new input order.
                List<EditableWorkflowElement> extractedList = new ArrayList<EditableWorkflowElement>(dataModel.getSize());
                Enumeration<EditableWorkflowElement> enumeration = dataModel.elements();
                while (enumeration.hasMoreElements()) {
                    EditableWorkflowElement workflowElement = enumeration.nextElement();
                    extractedList.add(workflowElement);
                }
                return extractedList;
            }
        };

        // The panel is set before pack, so pack sizes the dialog to fit the list.
        dialog.setComponent(movableListPanel.getComponent());
        dialog.pack();
        dialog.setModal(true);
        dialog.setTitle("Order Workflow Inputs");
        dialog.setLocationRelativeTo(workbenchManager.getCurrentMainFrame());
        dialog.setVisible(true);
    }

    /**
     * One label instance is reused to draw every row of the list.
     */
    private static class InputRenderer extends JLabel implements ListCellRenderer<EditableWorkflowElement> {

        private static final long serialVersionUID = 1L;

        /**
         * Empty border of 1 pixel on the left and 100 on the right, which widens each rendered
         * row.
         */
        private static final Border BORDER = BorderFactory.createEmptyBorder(0, 1, 0, 100);

        @Override
        public Component getListCellRendererComponent(
                JList<? extends EditableWorkflowElement> list,
                EditableWorkflowElement value,
                int index,
                boolean isSelected,
                boolean cellHasFocus
        ) {
            // Both branches set colours because the same label is reused; without the else branch,
            // a row drawn after a selected row would keep the selection colours.
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            setText(value.getName());
            setBorder(BORDER);
            // JLabel is not opaque by default, so without this the background colours set above
            // would not be painted.
            setOpaque(true);

            return this;
        }
    }

    /**
     * @return <code>true</code> if this workflow has inputs that can be ordered,
     * <code>false</code> if there are not enough inputs to be able to order anything
     */
    public boolean canOrderWorkflowInputs() {
        // For example, one input gives false and two inputs give true; fewer than two inputs leave
        // no order to change.
        return workflow.getWorkflowInputs().size() >= 2;
    }
}
