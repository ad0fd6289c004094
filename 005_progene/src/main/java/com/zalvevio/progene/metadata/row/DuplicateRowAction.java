/*
 * Duplicates the single selected row of a metadata table. execute maps the selected index to a row
 * id and copies every column value into a new row. When the table has a key column, it asks
 * through the modal InputKeyDialog for a key that MetadataKeyHandler reports as unused. The new
 * row and a history entry are then added inside one undo and event block, and cancelling the key
 * prompt adds nothing.
 */
package com.zalvevio.progene.metadata.row;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnType;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRow;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRowReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.clc.gui.components.WarningLabel;
import com.zalvevio.api.clc.gui.events.AnyChangeDocumentListener;
import com.zalvevio.api.free.actions.framework.DefaultClcAction;
import com.zalvevio.api.free.datatypes.framework.history.HistoryEntry;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.progene.metadata.MetadataKeyHandler;
import com.zalvevio.progene.metadata.MetadataRepaintableTableModel;
import com.zalvevio.progene.metadata.RowSelectionSource;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang3.StringUtils;

public class DuplicateRowAction extends DefaultClcAction {
	private static final long serialVersionUID = 1L;
	private final RowSelectionSource selectionSource;
	private final MetadataRepaintableTableModel tableModel;
	private final MetadataTableObject tableObject;
	
	public DuplicateRowAction(RowSelectionSource selectionSource, MetadataRepaintableTableModel tableModel, MetadataTableObject tableObject) {
		this.selectionSource = selectionSource;
		this.tableModel = tableModel;
		this.tableObject = tableObject;
	}

	@Override
	public String getClassKey() {
		return "DuplicateRowAction";
	}

	@Override
	public String getName() {
		return "Duplicate Entry";
	}

	public ClcIcon createIcon() {
		return new DefaultClcIcon("actions/insert_row_after");
	}

	@Override
	public boolean isEnabled() {
		final int[] selectedRowIndices = selectionSource.getSelectedRowIndices();
		// Zero or several selected rows disable the action, and execute checks the same condition
		// again.
		return selectedRowIndices.length == 1;
	}

	protected void execute(ActionEvent e) throws Exception {
		final int[] selectedRowIndices = selectionSource.getSelectedRowIndices();
		if (selectedRowIndices.length!=1)
			throw new IllegalStateException("Expected exactly one row to be selected");
		final int selectedRowIndex = selectedRowIndices[0];
		// The selection index is a table-model position, so it is turned into a row id before the
		// row is fetched from the bridge.
		final MetadataRowReference rowReference = tableModel.rowReference(selectedRowIndex);
		final long rowId = rowReference.rowId();
		final MetadataRow originalRow = MetadataBridge.instance().row(tableObject, rowId);

		final List<MetadataColumn<?>> columns = MetadataBridge.instance().columnsOf(tableObject);
		final MetadataRow.Builder newRowBuilder = MetadataRow.build();
		// Every column, the key column included, is copied. The key is overwritten below when the
		// table has one.
		for (MetadataColumn<?> column : columns) {
			Object valueAt = originalRow.valueAt(column);
			newRowBuilder.put(column, valueAt);
		}

		final MetadataKeyHandler keyHandler = new MetadataKeyHandler(tableObject);
		if (keyHandler.hasKey()) {
			final JFrame frame = manager.getCurrentMainFrame();
			final MetadataColumn<?> keyColumn = keyHandler.getKeyColumn();
			final Object oldKeyValue = originalRow.valueAt(keyColumn);
			final InputKeyDialog dialog = new InputKeyDialog(frame, keyHandler, keyColumn, oldKeyValue);
			// The dialog is modal, so setVisible blocks until it is closed, and the new key is
			// read afterwards.
			dialog.setVisible(true);
			
			final Object newKeyValue = dialog.getNewKeyValue();
			// null means the prompt was closed without OK, so no row is added.
			if (newKeyValue == null)
				return;
			newRowBuilder.put(keyColumn, newKeyValue);
		}
		
		final MetadataRow newRow = newRowBuilder.done();
		
		final HistoryEntry historyEntry = new HistoryEntry("Duplicate metadata row", manager);
		historyEntry.addParameterEntry("Row", Integer.toString(selectedRowIndex));
		// Both the row addition and its history entry sit inside this block, so they are grouped
		// together rather than recorded separately.
		tableObject.startUndoAndEventBlock("duplicate row");
		MetadataBridge.instance().addRows(tableObject, Collections.singletonList(newRow));
		tableObject.addHistory(historyEntry);
		tableObject.endUndoAndEventBlock();
	}

	@Override
	public boolean invokesDialog() {
		return super.invokesDialog();
	}
	
	/**
	 * Modal prompt for the duplicate's key. OK stays disabled until the text is non-blank,
	 * accepted by the key column type, and not already used according to the key handler. Only OK
	 * sets newKeyValue, so the value remains null otherwise.
	 */
	private static class InputKeyDialog extends ClcDialog {

		private static final long serialVersionUID = 1L;

		private final MetadataKeyHandler keyHandler;
		private final MetadataColumnType<?> keyColumnType;
		private final JTextField textField = new JTextField();
		private final WarningLabel warningLabel = WarningLabel.create();
		private Object newKeyValue;

		public InputKeyDialog(Window owner, MetadataKeyHandler keyHandler, MetadataColumn<?> keyColumn, Object oldValue) {
			super(owner, "OK", "Cancel", null);
			this.keyHandler = keyHandler;
			// The type comes from the handler's key column. The keyColumn parameter supplies only
			// the name shown in the message.
			this.keyColumnType = keyHandler.getKeyColumn().type();
			setTitle("Input new key");
			setIcon(ClcMessages.getQuestionIcon());
			setModal(true);
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridx = 0;
			constraints.gridy = 0;
			// The bottom inset of 12 separates the message from the field. It is reset to 0 before
			// the warning label so the label sits directly under the field.
			constraints.insets = new Insets(0, 0, 12, 0);
			constraints.fill = GridBagConstraints.HORIZONTAL;

			JPanel panel = new JPanel(new GridBagLayout());
			final String message = "Enter the " + keyColumn.name() + " for the new entry. Values in a key column must be unique.";
			panel.add(new JLabel(message), constraints);
			
			// The raw cast lets an Object be passed to asString, which the wildcard type
			// MetadataColumnType<?> would not accept.
			final String oldValueText = ((MetadataColumnType) keyColumnType).asString(oldValue);
			textField.setText(oldValueText);
			// Every document change revalidates, so the OK button and the warning follow each
			// keystroke.
			textField.getDocument().addDocumentListener(new AnyChangeDocumentListener() {
				
				@Override
				protected void update() {
					validateInput();
				}
				
			});
			constraints.gridy++;
			panel.add(textField, constraints);

			constraints.gridy++;
			constraints.insets = new Insets(0, 0, 0, 0);
			panel.add(warningLabel, constraints);

			constraints.gridy++;
			setComponent(panel);
			
			// Validates the prefilled copy of the old key once before showing. If the handler
			// reports that key as used, OK starts disabled with the duplicate warning.
			validateInput();

			pack();
			setLocationRelativeTo(owner);
		}

		private void validateInput() {
			final String validateMessage = validateInputReturnMessage();
			final JButton confirmButton = getConfirmButton();
			if (validateMessage != null) {
				warningLabel.setMessage(validateMessage);
				confirmButton.setEnabled(false);
			}
			else {
				warningLabel.clear();
				confirmButton.setEnabled(true);
			}
		}

		/**
		 * Checks run in the order blank, format, uniqueness, and the message of the first failure
		 * is returned. null means the input is valid. coerce runs only after accepts succeeds, and
		 * a whitespace-only field yields 'A key must be input'.
		 */
		private String validateInputReturnMessage() {
			final String keyValueString = textField.getText();
			if (StringUtils.isBlank(keyValueString)) {
				return "A key must be input";
			}
			if (!keyColumnType.accepts(keyValueString)) {
				return "The key is not in a valid format";
			}
			final Object keyValue = keyColumnType.coerce(keyValueString);
			if (keyHandler.isKeyUsed(keyValue)) {
				return "There is already a row with the given key";
			}
			return null;
		}

		@Override
		protected void confirmPressed() {
			final String keyValueString = textField.getText();
			// OK is enabled only after validation passes, so the text is in an accepted format and
			// is coerced the same way as during validation.
			newKeyValue = keyColumnType.coerce(keyValueString);
			super.confirmPressed();
		}
		
		public Object getNewKeyValue() {
			return newKeyValue;
		}

	}

}
