/*
 * Adds metadata rows one after another in a single dialog. Each confirm adds the current row
 * through AddRowsDialogModel, registers its key, and clears the form with the next key prefilled.
 * Closing asks for confirmation when entered values would be lost, and undo and redo shortcuts
 * reach the workbench while focus is inside the dialog.
 */
package com.zalvevio.progene.metadata.row;

import com.zalvevio.api.base.tools.Platform;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.metadata.AbstractRowDialog;
import com.zalvevio.progene.metadata.RowSelectionConsumer;

import java.awt.event.KeyEvent;

import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

public class AddRowsDialog extends AbstractRowDialog {

	private static final long serialVersionUID = 1L;
	
	public static final String HELP_ID = "MetadataEditRowsAction";
	/**
	 * Key passed to the confirmation message so its show-again choice is stored for this dialog
	 * class.
	 */
	private static final String CANCEL_WITH_CHANGES_SHOW_AGAIN_KEY =
		AddRowsDialog.class.getName()+"-cancel-showAgain";
	
	/**
	 * Passed to the superclass constructor and also quoted in the cancel warning, so both uses
	 * read this one constant.
	 */
	public static final String ADD_ENTRY_CAPTION = "Add Entry";

	private final WorkbenchManager manager;
	
	private final AddRowsDialogModel model;

	private AddRowsDialog(WorkbenchManager manager, AddRowsDialogModel model) {
		super(manager, ADD_ENTRY_CAPTION, "Close", model.getEditRowModel(), HELP_ID);
		this.manager = manager;
		this.model = model;
		setTitle("Add Entries");
		final JComponent cellPanel = getCellPanel();
		setComponent(cellPanel);
		setupSize();
		refreshConfirmButtonEnabled();
		mapUndoRedo();
	}

	public AddRowsDialog(WorkbenchManager manager, MetadataTableObject tableObject, RowSelectionConsumer selectionConsumer) {
		this(manager, new AddRowsDialogModel(tableObject, selectionConsumer, manager));
	}
	
	@Override
	protected void confirmPressed() {
		// The superclass handler is not called here. After adding, the model clears the form and
		// prefills the next key, and column 0 is selected for the next entry.
		model.addNewRowAndClear();
		selectColumn(0);
	}
	
	@Override
	protected void cancelPressed() {
		// A prefilled key left unchanged does not count as a change. For example, with the key
		// cell still at its initial value and every other cell blank, the dialog closes without
		// asking.
		if (model.hasUnsavedChanges()) {
			final String message = "This will close the dialog without adding the new entry. " +
					"To add the new entry, first click '" + ADD_ENTRY_CAPTION + "'. " +
					"Do you wish to proceed closing without adding?";
			int confirm = ClcMessages.showConfirm(rootPane, message,
					"Unsaved changes", JOptionPane.YES_NO_OPTION, manager,
					CANCEL_WITH_CHANGES_SHOW_AGAIN_KEY);
			// Any answer other than YES keeps the dialog open.
			if (ClcMessages.YES != confirm)
				return;
		}
		super.cancelPressed();
	}
	
	private void mapUndoRedo() {
		// Binds the undo/redo shortcuts to the workbench undo/redo actions.
		final InputMap inputMap = getRootPane().getInputMap( JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT );
		final String undoActionMapKey = "undo";
		final String redoActionMapKey = "redo";
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Platform.getControlOrCommandMask()), undoActionMapKey);
		inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, Platform.getControlOrCommandMask()), redoActionMapKey);
		final ActionMap actionMap = getRootPane().getActionMap();
		actionMap.put(undoActionMapKey, manager.getActionManager().getAction("undoaction"));
		actionMap.put(redoActionMapKey, manager.getActionManager().getAction("redoaction"));
	}
	
}
