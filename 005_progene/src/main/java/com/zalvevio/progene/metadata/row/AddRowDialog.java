/*
 * Dialog for entering one new metadata row. AddRowDialogModel supplies the editable row, prefilled
 * with the next free key when the table has a key column, and confirming adds that row.
 */
package com.zalvevio.progene.metadata.row;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.metadata.AbstractRowDialog;
import com.zalvevio.progene.metadata.RowSelectionConsumer;

import javax.swing.JComponent;

public class AddRowDialog extends AbstractRowDialog {

	private static final long serialVersionUID = 1L;
	
	public static final String HELP_ID = "MetadataEditRowsAction";
	
	private final AddRowDialogModel model;

	private AddRowDialog(WorkbenchManager manager, AddRowDialogModel model) {
		super(manager, model.getEditRowModel(), HELP_ID);
		this.model = model;
		setTitle(AddRowAction.CAPTION);
		final JComponent cellPanel = getCellPanel();
		setComponent(cellPanel);
		setupSize();
		// The confirm button state is computed once here, after the cell panel is installed, so it
		// reflects the prefilled values before any edit.
		refreshConfirmButtonEnabled();
	}

	public AddRowDialog(WorkbenchManager manager, MetadataTableObject tableObject, RowSelectionConsumer selectionConsumer) {
		this(manager, new AddRowDialogModel(tableObject, selectionConsumer, manager));
	}
	
	@Override
	protected void confirmPressed() {
		// The row is added and selected before the superclass handles confirmation.
		model.addNewRow();
		super.confirmPressed();
	}
	
}
