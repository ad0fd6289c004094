/*
 * Deletes the rows currently selected in a RowSelectionSource by passing their indices, together
 * with the table model, table object and manager, to MetadataTableObjectEditor.deleteMetadataRows.
 * The selection is read again in both isEnabled and execute, so the action reflects the current
 * selection each time.
 */
package com.zalvevio.progene.metadata;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.actions.framework.DefaultClcAction;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;

import java.awt.event.ActionEvent;

/**
 * A {@link DefaultClcAction} that handles deleting selected rows from a metadata table.
 */
public class DeleteRowsAction extends DefaultClcAction {

    private static final long serialVersionUID = 1L;

    private final RowSelectionSource selectionSource;
    private final MetadataRepaintableTableModel tableModel;
    private final MetadataTableObject tableObject;

    public DeleteRowsAction(RowSelectionSource selectionSource, MetadataRepaintableTableModel tableModel, MetadataTableObject tableObject) {
        this.selectionSource = selectionSource;
        this.tableModel = tableModel;
        this.tableObject = tableObject;
    }

    @Override
    public String getClassKey() {
        return "DeleteRowsAction";
    }

    @Override
    public String getName() {
        return "Delete Row(s)";
    }

    public ClcIcon createIcon() {
        return new DefaultClcIcon("actions/delete_row");
    }

    @Override
    public boolean isEnabled() {
        int[] selectedRowIndices = selectionSource.getSelectedRowIndices();
        // An empty selection array disables the action, and one or more selected indices enable
        // it.
        return selectedRowIndices.length > 0;
    }

    protected void execute(ActionEvent e) throws Exception {
        // The indices are fetched again at run time, so the deleted rows are those selected when
        // the action fires.
        int[] selectedRowIndices = selectionSource.getSelectedRowIndices();
        MetadataTableObjectEditor.deleteMetadataRows(selectedRowIndices, tableModel, tableObject, manager);
    }
}
