/*
 * Prepares and commits the edit of one existing metadata table row. The constructor turns the row
 * index into a row id, reads that row's current values and loads them into an EditRowModel whose
 * string cells the dialog edits. updateRow then builds a row from those cells and writes it back
 * through MetadataRowEditingTools.update only if it differs from the row read at construction. The
 * inner model subclass supplies the duplicate-key rule and allows an unchanged key.
 */
package com.zalvevio.progene.metadata.row;

import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumn;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRow;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableModel;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.progene.metadata.MetadataKeyHandler;

import java.util.List;

public class EditRowDialogModel {

    private final MetadataTableObject tableObject;
    private final long rowId;
    private final ApplicationContext context;
    private final MetadataKeyHandler keyHandler;

    private final EditRowModel editRowModel;
    private final MetadataRow oldRow;

    public EditRowDialogModel(MetadataTableObject tableObject, int rowIndex, ApplicationContext context) {
        this.tableObject = tableObject;

        MetadataTableModel tableModel = MetadataBridge.instance().asTableModel(tableObject);
        // From here on the row is tracked by this id; the index is used only for this conversion.
        this.rowId = tableModel.toRowId(rowIndex);

        this.context = context;
        this.keyHandler = new MetadataKeyHandler(tableObject);

        this.editRowModel = new EditExistingRowEditRowModel(tableObject);
        // oldRow must be assigned before populateFrom, because filling the cells can run key
        // validation, and isNewKeyDuplicate reads oldRow.
        oldRow = MetadataBridge.instance().row(tableObject, rowId);
        editRowModel.populateFrom(oldRow);
    }

    public EditRowModel getEditRowModel() {
        return editRowModel;
    }

    public void updateRow() {
        MetadataRow newRow = editRowModel.createRow();
        // An unchanged row skips the update, so no history entry or undo block is created.
        if (!newRow.equals(oldRow)) {
            List<? extends MetadataColumn<?>> columns = editRowModel.getColumns();
            MetadataRowEditingTools.update(tableObject, columns, rowId, oldRow, newRow, context);
        }
    }

    private class EditExistingRowEditRowModel extends EditRowModel {

        public EditExistingRowEditRowModel(MetadataTableObject table) {
            super(table);
        }

        @Override
        protected boolean isNewKeyDuplicate(Object newKey) {
            MetadataColumn<?> keyColumn = keyHandler.getKeyColumn();
            Object oldKey = oldRow.valueAt(keyColumn);
            if (oldKey.equals(newKey)) {
                // No duplicate - key unchanged
                return false;
            }
            return keyHandler.isKeyUsed(newKey);
        }

    }
}
