/*
 * Lets the user edit the columns of a metadata table one column at a time. The constructor creates
 * an EditColumnsDialogModel and binds each widget to a model property through Binder, so edits
 * reach the model and the model's enabled states reach the widgets. The model's
 * conversionParameterVisibleProperty holds the decimal, date-format or date-time-format property,
 * and the matching widgets are shown for it; showConversionParameters and updateDateExample rerun
 * whenever it changes. Buttons and key bindings call the model's actions. The model calls refresh
 * after changes, and Done and Cancel run the model's confirm or cancel action before the base
 * dialog handles the press.
 */
package com.zalvevio.progene.metadata;

import com.zalvevio.api.base.tools.Platform;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnConstraint;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnType;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.clc.gui.binding.Binder;
import com.zalvevio.api.clc.gui.binding.ButtonWidget;
import com.zalvevio.api.clc.gui.binding.CheckBoxSelectionWidget;
import com.zalvevio.api.clc.gui.binding.ComboBoxSelectionWidget;
import com.zalvevio.api.clc.gui.binding.LabelTextWidget;
import com.zalvevio.api.clc.gui.binding.LabelWidget;
import com.zalvevio.api.clc.gui.binding.Property;
import com.zalvevio.api.clc.gui.binding.SelectionWidget;
import com.zalvevio.api.clc.gui.binding.TextFieldWidget;
import com.zalvevio.api.clc.gui.binding.WidgetId;
import com.zalvevio.api.free.framework.help.HelpFetcher;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.time.LocalDateTime;

import javax.help.HelpBroker;
import javax.swing.AbstractAction;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

import net.miginfocom.swing.MigLayout;

/**
 * This class creates the dialog into which metadata columns can be added,
 * removed, and changed.
 */
public class EditColumnsDialog extends ClcDialog {

    private static final long serialVersionUID = 1L;

    /**
     * Decides whether the import button goes at the top of the right panel; it returns false, so
     * the panel starts with the Previous and Next buttons.
     */
    static private boolean isSupportImport() {
        return false;
    }

    /**
     * A fixed sample that updateDateExample formats with the chosen pattern; every date and time
     * field is nonzero, so a pattern with time parts shows them all.
     */
    private final LocalDateTime exampleDateTime = LocalDateTime.of(1953, 4, 25, 23, 34, 45);

    /*
     * Model and widgets
     */
    private final EditColumnsDialogModel model;
    /**
     * Name and description fields write to the model's name and desc properties; their enabled
     * state comes from the model.
     */
    private final TextFieldWidget nameWidget;
    private final TextFieldWidget descWidget;
    /**
     * Check box whose two states map to KEY and NONE and feed the model's constraint property.
     */
    private final SelectionWidget<MetadataColumnConstraint> constraintWidget;
    private final SelectionWidget<MetadataColumnType<?>> typeWidget;
    /**
     * The decimal, date and date-time selectors start hidden; showConversionParameters shows at
     * most one of them, with its label.
     */
    private final SelectionWidget<MetadataColumnType.DecimalSeparator> decimalWidget;
    private final SelectionWidget<MetadataColumnType.DateParseFormat> dateFormatWidget;
    private final SelectionWidget<MetadataColumnType.DateTimeParseFormat> dateTimeFormatWidget;
    private final LabelTextWidget errorMessageWidget;
    private final LabelTextWidget columnNavigationWidget;
    private final ButtonWidget prevButton;
    private final ButtonWidget nextButton;
    private final ButtonWidget insertBeforeButton;
    private final ButtonWidget insertAfterButton;
    private final ButtonWidget deleteButton;
    private final ButtonWidget undoButton;
    private final ButtonWidget redoButton;
    private final ButtonWidget importButton;

    /**
     * Preview text such as "Example: ..." shown beside the date or date-time selector; it stays
     * hidden for decimal columns.
     */
    private final JLabel dateExample;

    // various label
    private final JLabel dateFormatLabel;
    /**
     * These labels are fields, unlike the other labels, because showConversionParameters must
     * toggle them together with their selectors.
     */
    private final JLabel dateTimeFormatLabel;
    private final JLabel decimalLabel;

    /**
     * Create a new EditColumnsDialog
     */
    public EditColumnsDialog(Frame owner, MetadataTableObject tableObject, WorkbenchManager manager) {
        // Button captions for confirm, cancel and help; the help button is wired to the help
        // broker at the end of the constructor.
        super(owner, "Done", "Cancel", "Help");
        // Hands the model the workbench's registered undo and redo actions, looked up by id.
        this.model = EditColumnsDialogModel.newInstance(tableObject,
                manager.getActionManager().getAction("undoaction"),
                manager.getActionManager().getAction("redoaction"),
                manager);

        /*
         * Create all widgets that are non-multivalue
         */
        nameWidget            = TextFieldWidget.create(WidgetId.of("name", "Name", "The header name of the column"), model.nameProperty(), true, null, 35);
        descWidget            = TextFieldWidget.create(WidgetId.of("desc", "Description", "The description of the column"), model.descProperty(), true, null, 35);
        // Offers only the types from EditColumnsDialogModel.availableTypes(); the rule in the
        // tooltip is applied through typeEnabledProperty, which is bound below.
        typeWidget            = ComboBoxSelectionWidget.createForList(WidgetId.of("type", "Type", "The type of values allowed in the column. Can only be changed if all existing values can be converted."), model.typeProperty().getType(), EditColumnsDialogModel.availableTypes());
        // Each selector is bound right after it is created, so a choice made in the dialog reaches
        // the model property.
        Binder.bind(typeWidget.getSelectedItemProperty(), model.typeProperty());
        decimalWidget      = ComboBoxSelectionWidget.createForEnum(WidgetId.of("decimal", "Decimal", "The decimal separator of existing values in the column."), model.decimalProperty().getType(), null);
        Binder.bind(decimalWidget.getSelectedItemProperty(), model.decimalProperty());
        dateFormatWidget      = ComboBoxSelectionWidget.createForEnum(WidgetId.of("date format", "Date Format", "The date format of existing values in the column."), model.dateFormatProperty().getType(), null);
        Binder.bind(dateFormatWidget.getSelectedItemProperty(), model.dateFormatProperty());
        dateTimeFormatWidget  = ComboBoxSelectionWidget.createForEnum(WidgetId.of("date time format", "Time Format", "The date and time format of existing values in the column."), model.dateTimeFormatProperty().getType(), null);
        Binder.bind(dateTimeFormatWidget.getSelectedItemProperty(), model.dateTimeFormatProperty());
        // Changes to this box go through constraintProperty, and constraintEnabledProperty can
        // disable it.
        constraintWidget      = CheckBoxSelectionWidget.create(WidgetId.of("isKey", "Key column", "This column holds unique (key) values. Can not be selected if the column contains duplicate or empty values."), MetadataColumnConstraint.class,
                MetadataColumnConstraint.KEY,
                MetadataColumnConstraint.NONE);
        Binder.bind(constraintWidget.getSelectedItemProperty(),   model.constraintProperty());
        
        /*
         * Synch widget with backing model
         */
        Binder.bind(nameWidget.getEnabledProperty(),        model.nameEnabledProperty());
        Binder.bind(descWidget.getEnabledProperty(),        model.descEnabledProperty());
        Binder.bind(constraintWidget.getEnabledProperty(), model.constraintEnabledProperty());
        // Only these four widgets take an enabled state from the model; the conversion selectors
        // are controlled by visibility instead.
        Binder.bind(typeWidget.getEnabledProperty(),        model.typeEnabledProperty());

        errorMessageWidget = LabelTextWidget.create(WidgetId.of("error"), model.errorMessageProperty());
        // The error text is always red, while refresh colours the fields red or black one by one.
        errorMessageWidget.getComponent().setForeground(Color.RED);
        columnNavigationWidget = LabelTextWidget.create(WidgetId.of("nav"), model.columnNavigationProperty());      
        // The same model actions are put into the root pane's action map in mapKeys, so a button
        // and its shortcut run the same action object.
        prevButton        = ButtonWidget.createAutoFire(WidgetId.of("prev", "Previous", "Previous column"), model.prevAction());
        nextButton        = ButtonWidget.createAutoFire(WidgetId.of("next", "Next", "Next column"), model.nextAction());
        insertBeforeButton = ButtonWidget.create(WidgetId.of("insert before", "Insert column before", "Insert column to the left of this one"), model.insertBeforeAction());
        insertAfterButton  = ButtonWidget.create(WidgetId.of("insert after", "Insert column after", "Insert column to the right of this one"), model.insertAfterAction());
        deleteButton       = ButtonWidget.create(WidgetId.of("delete", "Delete column", "Delete the current column"), model.deleteAction());
        undoButton         = ButtonWidget.create(WidgetId.of("undo", "Undo", "Undo latest change"), model.undoAction());
        redoButton         = ButtonWidget.create(WidgetId.of("redo", "Redo", "Redo latest change"), model.redoAction());
        importButton       = ButtonWidget.create(WidgetId.of("import", "Import columns", "Import columns from file"), model.importAction());
        JPanel leftPanel = new JPanel();
        // wrap 2 makes each row a label and field pair, and hidemode 3 drops invisible components
        // from the grid, so the hidden conversion rows leave no gap.
        leftPanel.setLayout(new MigLayout("gapy 2, wrap 2, hidemode 3", "[]5[grow]", ""));
        leftPanel.add(LabelWidget.createFor(nameWidget).getComponent());
        leftPanel.add(nameWidget.getComponent());
        leftPanel.add(LabelWidget.createFor(descWidget).getComponent());
        leftPanel.add(descWidget.getComponent());
        leftPanel.add(LabelWidget.createFor(constraintWidget).getComponent());
        // checkBoxPadding gives a left pad of 0 on macOS and -4 elsewhere, pulling the check box
        // left.
        leftPanel.add(constraintWidget.getComponent(), "pad 0 "+checkBoxPadding()+" 0 0");
        leftPanel.add(LabelWidget.createFor(typeWidget).getComponent());
        leftPanel.add(typeWidget.getComponent());
        dateFormatLabel = LabelWidget.createFor(dateFormatWidget).getComponent();
        dateTimeFormatLabel = LabelWidget.createFor(dateTimeFormatWidget).getComponent();
        decimalLabel = LabelWidget.createFor(decimalWidget).getComponent();
        dateFormatLabel.setVisible(false);
        dateTimeFormatLabel.setVisible(false);
        decimalLabel.setVisible(false);
        // All three conversion labels, then all three selectors, are added in a row; since hidden
        // ones take no cell, the one visible label pairs with the one visible selector.
        leftPanel.add(dateFormatLabel);
        leftPanel.add(dateTimeFormatLabel);
        leftPanel.add(decimalLabel);

        decimalWidget.getComponent().setVisible(false);
        dateFormatWidget.getComponent().setVisible(false);
        dateTimeFormatWidget.getComponent().setVisible(false);

        leftPanel.add(decimalWidget.getComponent());
        // split 2 lets the date or date-time selector share its cell with dateExample, which is
        // added next, so the preview sits beside the selector.
        leftPanel.add(dateFormatWidget.getComponent(), "split 2");
        leftPanel.add(dateTimeFormatWidget.getComponent(), "split 2");
        dateExample = new JLabel();
        dateExample.setVisible(false);
        leftPanel.add(dateExample);        

        // Spans both columns and keeps at least 45 pixels of height, even when the message is
        // empty.
        leftPanel.add(errorMessageWidget.getComponent(), "span 2 1, hmin 45");

        // A change of which parameter is active must both switch the visible widgets and redo the
        // preview; a format change only redoes the preview.
        model.conversionParameterVisibleProperty().addChangeListener(new ChangeListener() {
            @Override public void stateChanged(ChangeEvent e) {
                showConversionParameters();
                updateDateExample();
            }
        });  
        model.dateFormatProperty().addChangeListener(new ChangeListener() {
            @Override public void stateChanged(ChangeEvent e) {
                updateDateExample();
            }
        });  
        model.dateTimeFormatProperty().addChangeListener(new ChangeListener() {
            @Override public void stateChanged(ChangeEvent e) {
                updateDateExample();
            }
        });    

        // Listeners fire only on change, so the state the model starts with is applied by hand
        // once.
        showConversionParameters();
        updateDateExample();

        
        JPanel rightPanel = new JPanel();
        // nogrid lets each row size its buttons on its own; wrap and span only decide where rows
        // break.
        rightPanel.setLayout(new MigLayout("gapy 5, wrap 3, nogrid", "[]5[]5[]", ""));
        if(isSupportImport())
            rightPanel.add(importButton.getComponent(), "span,wrap");
        rightPanel.add(prevButton.getComponent());
        rightPanel.add(nextButton.getComponent(),    "wrap");
        rightPanel.add(insertBeforeButton.getComponent());
        rightPanel.add(insertAfterButton.getComponent());
        rightPanel.add(deleteButton.getComponent(),  "wrap");
        rightPanel.add(undoButton.getComponent());
        rightPanel.add(redoButton.getComponent(),  "wrap");
        // The column position text from columnNavigationProperty spans all three cells of the last
        // row.
        rightPanel.add(columnNavigationWidget.getComponent(),  "span 3 1");
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("", "[grow]20[]", "[align top]"));
        panel.add(leftPanel);
        panel.add(rightPanel);
        setComponent(panel);
        setTitle("Configure Columns");

        // Enter is taken over for column navigation, so Done is reached by Ctrl+Enter
        // (Command+Enter on macOS) or by the button.
        mapKeys();
        HelpBroker broker = manager.getHelpBroker();
        // Ties the Help button to the help topic found for the id "MetadataEditColumnsAction".
        broker.enableHelpOnButton(getHelpButton(), HelpFetcher.fetchHelpReference("MetadataEditColumnsAction"), broker.getHelpSet());

        // Refresh runs on each model event; the first call passes null, which sets colours and the
        // Done state without touching focus.
        model.addEditColumnsListener(this::refresh);
        refresh(null);
    }

    /**
     * Picks the pattern by identity: the property the model marks as visible is compared with ==.
     * When neither date property is active the text stays as it was, since the label is hidden
     * then.
     */
    private void updateDateExample() {
        if (model.conversionParameterVisibleProperty().getValue() == model.dateFormatProperty()) {
            dateExample.setText("Example: " + exampleDateTime.format(model.dateFormatProperty().getValue().getFormatter()));
        }
        if (model.conversionParameterVisibleProperty().getValue() == model.dateTimeFormatProperty()) {
            dateExample.setText("Example: " + exampleDateTime.format(model.dateTimeFormatProperty().getValue().getFormatter()));
        }
    }

    /**
     * Hides everything first so that a switch, for example from date format to decimal, leaves no
     * stale widgets. If the active value matches none of the three properties, all stay hidden.
     */
    private void showConversionParameters() {
        decimalLabel.setVisible(false);
        dateFormatLabel.setVisible(false);
        decimalWidget.getComponent().setVisible(false);
        dateFormatWidget.getComponent().setVisible(false);
        dateTimeFormatLabel.setVisible(false);
        dateTimeFormatWidget.getComponent().setVisible(false);
        dateExample.setVisible(false);
        if (model.conversionParameterVisibleProperty().getValue() == model.decimalProperty()) {
            decimalLabel.setVisible(true);
            decimalWidget.getComponent().setVisible(true);
        } else if (model.conversionParameterVisibleProperty().getValue() == model.dateFormatProperty()) {
            dateFormatLabel.setVisible(true);
            dateFormatWidget.getComponent().setVisible(true);
            dateExample.setVisible(true);
        } else if (model.conversionParameterVisibleProperty().getValue() == model.dateTimeFormatProperty()) {
            dateTimeFormatLabel.setVisible(true);
            dateTimeFormatWidget.getComponent().setVisible(true);
            dateExample.setVisible(true);
        }



    }

    /**
     * Removing the default button keeps Enter from closing the dialog. The keys are bound on the
     * root pane for when focus is anywhere inside it: Alt+Left goes back, and Enter, Alt+Enter and
     * Alt+Right go forward.
     */
    private void mapKeys() {
        getRootPane().setDefaultButton(null);
        InputMap inputMap = getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,  KeyEvent.ALT_DOWN_MASK),  "prev");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0),                        "next");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, KeyEvent.ALT_DOWN_MASK),  "next");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, KeyEvent.ALT_DOWN_MASK),  "next");
        // Platform.getControlOrCommandMask() gives the mask for Ctrl or for Command on macOS.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z,     Platform.getControlOrCommandMask()), "undo");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y,     Platform.getControlOrCommandMask()), "redo");
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, Platform.getControlOrCommandMask()), "confirm");
        getRootPane().getActionMap().put("next", model.nextAction());
        getRootPane().getActionMap().put("prev", model.prevAction());
        getRootPane().getActionMap().put("undo", model.undoAction());
        getRootPane().getActionMap().put("redo", model.redoAction());
        // Ctrl or Command+Enter goes through confirmPressed, the same path as the Done button, so
        // the model's confirm action runs first.
        getRootPane().getActionMap().put("confirm", new AbstractAction() {
            private static final long serialVersionUID = 1L;

            @Override public void actionPerformed(ActionEvent e) {
                confirmPressed();
            }
        });
    }

    private int checkBoxPadding() {
        return Platform.isMacOSX() ? 0 : -4;
    }

    // ============================================================
    // Private methods
    // ============================================================
    private void refresh(EditColumnsDialogModel.EditColumnsEvent event) {
        // Done follows the enabled state of the model's confirm action, so the dialog cannot be
        // closed with Done while that action is disabled.
        getConfirmButton().setEnabled(model.confirmAction().isEnabled());
        nameWidget.getComponent().setForeground(colorFor(model.nameProperty()));
        descWidget.getComponent().setForeground(colorFor(model.descProperty()));
        constraintWidget.getComponent().setForeground(colorFor(model.constraintProperty()));
        typeWidget.getComponent().setForeground(colorFor(model.typeProperty()));
        // on switching column, select the focused text so typing replaces it
        if (event != null && event.isColumnChange()) {
            Component component = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            if (component instanceof JTextComponent) {
                ((JTextComponent) component).selectAll();
            }
        }
    }

    /**
     * Red when the model reports an error for that property, otherwise black.
     */
    private Color colorFor(Property<?> p) {
        return model.hasError(p) ? Color.RED : Color.BLACK;
    }

    @Override
    protected void confirmPressed() {
        // The model's confirm action gets a null event and runs before the base dialog handles the
        // press.
        model.confirmAction().actionPerformed(null);
        super.confirmPressed();
    }

    @Override
    protected void cancelPressed() {
        // Same order as confirm: the model's cancel action runs first, then the base dialog.
        model.cancelAction().actionPerformed(null);
        super.cancelPressed();
    }
}
