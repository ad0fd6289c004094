package com.zalvevio.progene.metadata.row;

import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRow;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableModel;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.progene.metadata.MetadataKeyHandler;
import com.zalvevio.progene.metadata.RowSelectionConsumer;

import java.util.List;

/**
 * The model for an AddRowDialog.
 */
public class AddRowDialogModel {

	public static final String NO_AVAILABLE_KEY = "No more keys available";
	
	private final MetadataTableObject tableObject;
	private final RowSelectionConsumer selectionConsumer;
	private final ApplicationContext context;
	
	/** An AddRowEditRowModel holding the cell values of the row to be added. */ 
	private final AddRowEditRowModel editRowModel;

	/** The cell value of the key column for the row that the model was initialized with. */
	private String initialKeyCellValue;

	private final MetadataKeyHandler keyHandler;

	/**
	 * The key handler may be shared with the caller. Keys the caller registers then count for the
	 * duplicate check and for getNextKey.
	 */
	public AddRowDialogModel(MetadataTableObject tableObject, RowSelectionConsumer selectionConsumer, ApplicationContext context, MetadataKeyHandler keyHandler) {
		this.tableObject = tableObject;
		this.selectionConsumer = selectionConsumer;
		this.context = context;
		this.keyHandler = keyHandler;
		this.editRowModel = new AddRowEditRowModel(tableObject);
		// Defaults are filled in before checkErrors, so the first error state reflects the
		// prefilled key or the no-key message.
		prefillDefaults();
		editRowModel.checkErrors();
	}

	public AddRowDialogModel(MetadataTableObject tableObject, RowSelectionConsumer selectionConsumer, ApplicationContext context) {
		this(tableObject, selectionConsumer, context, new MetadataKeyHandler(tableObject));
	}

	/**
	 * Returns the model for the edit rows component for the model.
	 * 
	 * @return the model for the edit rows component for the model
	 */
	public EditRowModel getEditRowModel() {
		return editRowModel;
	}

	/**
	 * Adds a new row based on the edit row and tells the selection consumer to select it.
	 */
	public void addNewRow() {
		final MetadataRow newRow = editRowModel.createRow();
		final List<? extends MetadataColumn<?>> columns = editRowModel.getColumns();
		MetadataRowEditingTools.add(tableObject, columns, newRow, context);
		final MetadataTableModel tm = MetadataBridge.instance().asTableModel(tableObject);
		// The new row is taken to be the last one. With 5 rows after the add, index 4 is selected.
		final int rowCount = tm.getRowCount();
		final int addedRowIndex = rowCount-1;
		selectionConsumer.selectRow(addedRowIndex);
	}

	/**
	 * Clears the edit row model and reprefills defaults.
	 */
	public void clear() {
		final List<? extends MetadataColumn<?>> columns = editRowModel.getColumns();
		for (final MetadataColumn<?> column : columns) {
			// Every cell is blanked first so that no value from the previous entry carries over
			// into the next.
			editRowModel.setCellValue(column, "");
		}
		prefillDefaults();
	}
	
	/**
	 * Applies default values for columns as far as possible without user interaction.
	 * Currently, the function only handles key columns by filling in the next available key.
	 */
	private void prefillDefaults() {
		// Without a key column nothing is prefilled, and initialKeyCellValue stays null.
		if (keyHandler.hasKey()) {
    		final MetadataColumn<?> keyColumn = keyHandler.getKeyColumn();
			final Object nextKey = keyHandler.getNextKey();
    		if (nextKey!=null) {
    			final String stringValue = keyColumn.type().asString(nextKey);
    			editRowModel.setCellValue(keyColumn, stringValue);
    			// Remembered so an untouched prefilled key can be told apart from user input.
    			initialKeyCellValue = stringValue;
    		}
    		else {
    			// When no key is free, the key cell gets an error instead of a value, and
    			// initialKeyCellValue keeps whatever it held before.
    			editRowModel.setNoAvailableKey(keyColumn);
    		}
    	}
	}

	/**
	 * Returns the initial cell value for the key cell.
	 * 
	 * @return the initial cell value for the key cell
	 */
	public String getInitialKeyCellValue() {
		return initialKeyCellValue;
	}

	/**
	 * Edit row model whose duplicate check asks the key handler, so keys registered while the
	 * dialog is open also count as used.
	 */
	private class AddRowEditRowModel extends EditRowModel {

		public AddRowEditRowModel(MetadataTableObject table) {
			super(table);
		}
		
		@Override
		protected boolean isNewKeyDuplicate(Object newKey) {
			return keyHandler.isKeyUsed(newKey);
		}

		public void setNoAvailableKey(MetadataColumn<?> keyColumn) {
			setErrorMessage(keyColumn, NO_AVAILABLE_KEY);
		}
		
	}

	public interface Listener {

		/**
		 * Called with false if there is currently no valid input, true otherwise.
		 * 
		 * @param valid whether the current input is valid
		 */
		void onValidInputChanged(boolean valid);
		
	}

}
