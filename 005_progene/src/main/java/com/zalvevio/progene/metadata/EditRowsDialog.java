/*
 * A Swing dialog for editing metadata table entries one row at a time. It places the editable cell
 * panel from AbstractRowDialog beside a column of navigation, add, delete, undo/redo and import
 * controls. Every button and key binding delegates to actions of an EditRowsDialogModel. The
 * model's listener calls refresh, which keeps the confirm and import buttons' enabled state in
 * step and selects the focused text when the row changes. Confirm, cancel and import each run the
 * model's action before or around the superclass confirm/cancel step.
 */
package com.zalvevio.progene.metadata;

import com.zalvevio.api.base.tools.Platform;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.clc.gui.binding.ButtonWidget;
import com.zalvevio.api.clc.gui.binding.LabelTextWidget;
import com.zalvevio.api.clc.gui.binding.WidgetId;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.metadata.row.EditRowModel;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.Box;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

public class EditRowsDialog extends AbstractRowDialog
{
    /**
     * Help identifier passed to the superclass when the dialog is built.
     */
    public final static String HELP_ID = "MetadataEditRowsAction";

    private static final long serialVersionUID = 1L;

    private final EditRowsDialogModel model;
    private final LabelTextWidget rowNavigationWidget;
    private final ButtonWidget prevButton;
    private final ButtonWidget nextButton;
    private final ButtonWidget addButton; 
    private final ButtonWidget deleteButton;
    private final ButtonWidget undoButton;
    private final ButtonWidget redoButton;
    private final ButtonWidget importButton;

    /**
     * Convenience constructor that builds the model from the table, the selected row and the
     * selection consumer. It hands the model the workbench's global undo and redo actions, looked
     * up by name, and then delegates to the main constructor.
     */
    EditRowsDialog(int selectedRowIndex, int selectedColumnIndex, MetadataTableObject tableObject,
                   RowSelectionConsumer selectionConsumer, WorkbenchManager manager)
    {
        this(manager,
             EditRowsDialogModel.newInstance(
                     tableObject, selectedRowIndex, selectionConsumer,
                     manager.getActionManager().getAction("undoaction"),
                     manager.getActionManager().getAction("redoaction"), manager
                     ),
             selectedColumnIndex
             );
    }

    /**
     * Main constructor. The steps run in this order: superclass setup, widget creation, layout,
     * setComponent, key mapping, listener registration, an initial refresh, optional column
     * selection, then sizing.
     */
    EditRowsDialog(WorkbenchManager manager, EditRowsDialogModel model, int selectedColumnIndex)
    {
        super(manager, model.getEditRowModel(), HELP_ID);

        setTitle("Edit Entries");

        this.model = model;

        rowNavigationWidget = LabelTextWidget.create(WidgetId.of("nav"), model
                .rowNavigationProperty());

        importButton = ButtonWidget.create(
                WidgetId.of("import", "Import Metadata", "Import metadata rows from file"),
                new AbstractAction("Import Rows from File...")
                {
                    private static final long serialVersionUID = 1L;

                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        importPressed();
                    }
                });

        prevButton = ButtonWidget.createAutoFire(
                WidgetId.of("prev", "Previous", "Previous column"), model.prevAction());
        nextButton = ButtonWidget.createAutoFire(WidgetId.of("next", "Next", "Next column"),
                                                 model.nextAction());
        addButton = ButtonWidget.create(WidgetId.of("add", "Add row", "Add row to this table"), model
                .addAction());
        deleteButton = ButtonWidget.create(WidgetId.of("delete", "Delete column", "Delete the current column"), model
                .deleteAction());
        undoButton = ButtonWidget.create(WidgetId.of("undo", "Undo", "Undo latest change"), model
                .undoAction());
        redoButton = ButtonWidget.create(WidgetId.of("redo", "Redo", "Redo latest change"), model
                .redoAction());

        // The control panel is a two-column grid. Its rows are prev/add, next/delete and
        // undo/redo, followed by the navigation label and the import button, each spanning both
        // columns.
        JPanel controlPanel = new JPanel(new GridBagLayout());
        GridBagConstraints controlPanelConstraints = new GridBagConstraints();
        controlPanelConstraints.anchor = GridBagConstraints.NORTH;
        controlPanelConstraints.fill = GridBagConstraints.HORIZONTAL;
        controlPanelConstraints.insets = new Insets(0, 0, 5, 5);
        controlPanelConstraints.gridx = 0;
        controlPanelConstraints.gridy = 0;
        controlPanel.add(prevButton.getComponent(), controlPanelConstraints);
        controlPanelConstraints.gridx++;
        controlPanel.add(addButton.getComponent(), controlPanelConstraints);
        controlPanelConstraints.gridy++;
        controlPanelConstraints.gridx = 0;
        controlPanel.add(nextButton.getComponent(), controlPanelConstraints);
        controlPanelConstraints.gridx++;
        controlPanel.add(deleteButton.getComponent(), controlPanelConstraints);
        controlPanelConstraints.gridy++;
        controlPanelConstraints.gridx = 0;
        controlPanel.add(undoButton.getComponent(), controlPanelConstraints);
        controlPanelConstraints.gridx++;
        controlPanel.add(redoButton.getComponent(), controlPanelConstraints);
        controlPanelConstraints.gridy++;
        controlPanelConstraints.gridx = 0;
        controlPanelConstraints.gridwidth = 2;
        controlPanel.add(rowNavigationWidget.getComponent(), controlPanelConstraints);
        controlPanelConstraints.gridy++;
        controlPanel.add(importButton.getComponent(), controlPanelConstraints);
        controlPanelConstraints.gridy++;

        // The final glue cell takes all extra vertical space, so the controls stay packed at the
        // top instead of spreading out when the dialog grows.
        controlPanelConstraints.weighty = 1.0d;
        controlPanel.add(Box.createHorizontalGlue(), controlPanelConstraints);

        // combine cell panel and control panel into one panel
        JPanel panel = new JPanel(new GridBagLayout());
        {
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.insets = new Insets(0, 0, 0, 5);
            constraints.anchor = GridBagConstraints.NORTH;
            constraints.fill = GridBagConstraints.BOTH;
            constraints.weighty = 1.0d;
            JComponent cellPanel = getCellPanel();
            // The cell panel gets weightx 1 and the control panel 0, so widening the dialog only
            // widens the cells.
            constraints.weightx = 1.0d;
            panel.add(cellPanel, constraints);
            constraints.weightx = 0.0d;
            constraints.gridx += 1;
            panel.add(controlPanel, constraints);
        }
        setComponent(panel);

        mapKeys();
        
        // The listener is registered before the initial refresh, so later model events keep the
        // button states current.
        model.addEditRowsListener(this::refresh);
        // A null event only syncs the enabled states; the focus text-selection branch needs a
        // row-change event.
        refresh(null);

        EditRowModel editRowModel = model.getEditRowModel();
        // Only an index inside the edit model's column range is applied. For example, -1 or a
        // value equal to the column count leaves the default selection unchanged.
        if (0 <= selectedColumnIndex && selectedColumnIndex < editRowModel.getColumns().size())
        {
            selectColumn(selectedColumnIndex);
        }

        // Sizing is done last, after the full component tree and the initial selection are in
        // place.
        setupSize();
    }

    private void mapKeys()
    {
        // With no default button, plain Enter is not taken as confirm. It is bound to "next"
        // below, while Ctrl/Cmd+Enter confirms.
        getRootPane().setDefaultButton(null);

        String homeActionMapKey = "home";
        String pgUpActionMapKey = "pgUp";
        String prevActionMapKey = "prev";
        String nextActionMapKey = "next";
        String pgDownActionMapKey = "pgDown";
        String endActionMapKey = "end";
        String undoActionMapKey = "undo";
        String redoActionMapKey = "redo";
        String confirmActionMapKey = "confirm";

        // These bindings fire while focus is anywhere inside the root pane. Swing consults the
        // focused component's own bindings first, so a key a text field already handles may not
        // reach these entries. Each key is therefore also bound with Alt held.
        InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.put(KeyStroke.getKeyStroke( KeyEvent.VK_HOME, 0), homeActionMapKey);
        inputMap.put(KeyStroke.getKeyStroke( KeyEvent.VK_HOME, InputEvent.ALT_DOWN_MASK), homeActionMapKey);
        inputMap.put(KeyStroke.getKeyStroke( KeyEvent.VK_PAGE_UP, 0), pgUpActionMapKey);
        inputMap.put(KeyStroke.getKeyStroke( KeyEvent.VK_PAGE_UP, InputEvent.ALT_DOWN_MASK), pgUpActionMapKey);
        inputMap.put(KeyStroke.getKeyStroke( KeyEvent.VK_UP, 0), prevActionMapKey);
        inputMap.put(KeyStroke.getKeyStroke( KeyEvent.VK_UP, InputEvent.ALT_DOWN_MASK), prevActionMapKey);
        inputMap.put(KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, 0), nextActionMapKey);
        inputMap.put(KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, InputEvent.ALT_DOWN_MASK), nextActionMapKey);
        inputMap.put(KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, 0), nextActionMapKey);
        inputMap.put(KeyStroke.getKeyStroke( KeyEvent.VK_DOWN, InputEvent.ALT_DOWN_MASK), nextActionMapKey);
        inputMap.put(KeyStroke.getKeyStroke( KeyEvent.VK_PAGE_DOWN, 0), pgDownActionMapKey);
        inputMap.put(KeyStroke.getKeyStroke( KeyEvent.VK_PAGE_DOWN, InputEvent.ALT_DOWN_MASK), pgDownActionMapKey);
        inputMap.put(KeyStroke.getKeyStroke( KeyEvent.VK_END, 0), endActionMapKey);
        inputMap.put(KeyStroke.getKeyStroke( KeyEvent.VK_END, InputEvent.ALT_DOWN_MASK), endActionMapKey);

        // Platform.getControlOrCommandMask picks the platform's shortcut modifier, so undo, redo
        // and confirm use the usual modifier on each system.
        inputMap.put(KeyStroke.getKeyStroke( KeyEvent.VK_Z, Platform.getControlOrCommandMask()), undoActionMapKey);
        inputMap.put(KeyStroke.getKeyStroke( KeyEvent.VK_Y, Platform.getControlOrCommandMask()), redoActionMapKey);
        inputMap.put(KeyStroke.getKeyStroke( KeyEvent.VK_ENTER, Platform.getControlOrCommandMask()), confirmActionMapKey);

        // The action-map keys must match the strings put into the input map above, or the
        // keystrokes resolve to nothing.
        ActionMap actionMap = getRootPane().getActionMap();
        actionMap.put(homeActionMapKey, model.homeAction());
        actionMap.put(pgUpActionMapKey, model.pageUpAction());
        actionMap.put(nextActionMapKey, model.nextAction());
        actionMap.put(prevActionMapKey, model.prevAction());
        actionMap.put(pgDownActionMapKey, model.pageDownAction());
        actionMap.put(endActionMapKey, model.endAction());
        actionMap.put(undoActionMapKey, model.undoAction());
        actionMap.put(redoActionMapKey, model.redoAction());
        // Ctrl/Cmd+Enter goes through confirmPressed rather than straight to the model, so the
        // superclass confirm step also runs.
        actionMap.put(confirmActionMapKey,
                      new AbstractAction()
                    {
                        private static final long serialVersionUID = 1L;

                        @Override
                        public void actionPerformed(ActionEvent e)
                        {
                            confirmPressed();
                        }
                    }
                    );
    }

    /**
     * Called once with null from the constructor and again for each model event.
     */
    private void refresh(EditRowsDialogModel.EditRowsEvent event)
    {
        refreshConfirmButtonEnabled();

        // The import button's enabled state is copied by hand from the model's import action,
        // because the button is built on a local action that only calls importPressed.
        importButton.getComponent().setEnabled(model.importAction().isEnabled());

        // After moving to another row, the focused text field's content is selected, so typing
        // replaces the new row's value instead of appending to it.
        if (event != null && event.isRowChange())
        {
            Component component = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            if (component instanceof JTextComponent)
            {
                ((JTextComponent)component).selectAll();
            }
        }
    }

    @Override
    protected boolean canConfirm()
    {
        // Confirm availability is entirely the model's decision, read from its confirm action's
        // enabled state.
        return model.confirmAction().isEnabled();
    }

    @Override
    protected void confirmPressed()
    {
        // The model's confirm runs first, so its work is done before the superclass confirm
        // handling.
        model.confirmAction().actionPerformed( null );

        super.confirmPressed();
    }

    @Override
    protected void cancelPressed()
    {
        // The model's cancel action runs before the superclass cancel handling, mirroring confirm.
        model.cancelAction().actionPerformed( null );

        super.cancelPressed();
    }

    /**
     * Import first commits the current edits through the model and the superclass confirm step,
     * and only then starts the model's import action. Pending changes are therefore applied before
     * any rows are imported.
     */
    private void importPressed()
    {
        model.confirmAction().actionPerformed( null );

        super.confirmPressed();

        model.importAction().actionPerformed( null );
    }
}
