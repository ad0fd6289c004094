package com.zalvevio.progene.metadata.row;

import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.progene.metadata.MetadataKeyHandler;
import com.zalvevio.progene.metadata.RowSelectionConsumer;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Model for adding several rows in one dialog. It wraps AddRowDialogModel and shares a single key
 * handler with it.
 */
public class AddRowsDialogModel {

	private final MetadataKeyHandler keyHandler;
	private final AddRowDialogModel addRowDialogModel;

	public AddRowsDialogModel(MetadataTableObject tableObject, RowSelectionConsumer selectionConsumer, ApplicationContext context) {
		// Created here and passed in, so keys registered below reach the edit row's duplicate
		// check and the next prefilled key.
		keyHandler = new MetadataKeyHandler(tableObject);
		addRowDialogModel = new AddRowDialogModel(tableObject, selectionConsumer, context, keyHandler);
	}

	/**
	 * Returns the model for the edit rows component for the model.
	 * 
	 * @return the model for the edit rows component for the model
	 */
	public EditRowModel getEditRowModel() {
		return addRowDialogModel.getEditRowModel();
	}

	/**
	 * Adds a new row based on the edit row, registers its key as used and clears the edit row.
	 */
	public void addNewRowAndClear() {
		addRowDialogModel.addNewRow();
		
		if (keyHandler.hasKey()) {
			final MetadataColumn<?> keyColumn = keyHandler.getKeyColumn();
			// The key is read before clear(), because clear() overwrites the key cell with the
			// next key.
			final String keyCellValue = getEditRowModel().getCellValue(keyColumn);
			final Object keyValue = keyColumn.type().coerce(keyCellValue);
			// Registered so later entries in this dialog treat the key as used.
			keyHandler.registerKeyUsed(keyValue);
		}
		addRowDialogModel.clear();
	}

	public boolean hasUnsavedChanges() {
		final EditRowModel editRowModel = getEditRowModel();
		final List<? extends MetadataColumn<?>> columns = editRowModel.getColumns();
		
		// Any non-blank cell counts as unsaved, except a key cell equal to its prefilled value.
		// For example, a prefilled key "7" left untouched with all other cells blank gives false.
		for (final MetadataColumn<?> column : columns) {
			final String cellValue = editRowModel.getCellValue(column);
			if (StringUtils.isNotBlank(cellValue)) {
				if (keyHandler.hasKey()) {
					final MetadataColumn<?> keyColumn = keyHandler.getKeyColumn();
					if (column.equals(keyColumn)) {
						final String initialKeyCellValue = addRowDialogModel.getInitialKeyCellValue();
						if (cellValue.equals(initialKeyCellValue))
							continue;
					}
				}
				return true;
			}
		}
		return false;
	}

}
