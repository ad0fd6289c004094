/*
 * Offers a dialog-opening action that edits the single row reported by a RowSelectionSource.
 * isEnabled allows it only when exactly one row index is selected. execute reads the selection
 * again, checks the same condition and opens an EditRowDialog on that row, passing on the column
 * to select first.
 */
package com.zalvevio.progene.metadata.row;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.actions.framework.DefaultClcAction;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.progene.metadata.RowSelectionSource;

import java.awt.event.ActionEvent;

/**
 * Action to edit an existing metadata table row.
 */
public class EditRowAction extends DefaultClcAction {

    // Identity
    private static final long serialVersionUID = 1L;
    public static final String ID = "EditRowAction";
    public static final String CAPTION = "Edit Entry";

    private final MetadataTableObject tableObject;
    private final RowSelectionSource selectionSource;
    /**
     * Passed through to EditRowDialog, which selects this column only when it lies within the
     * table's column range, so an out-of-range value just leaves no column selected.
     */
    private final int columnIndex;

    /**
     * Main constructor.
     * @param tableObject Metadata table object to edit row in
     * @param selectionSource Source for information about the selected row
     * @param columnIndex Column to initially select. 0 based.
     */
    public EditRowAction(MetadataTableObject tableObject, RowSelectionSource selectionSource, int columnIndex) {
        this.tableObject = tableObject;
        this.selectionSource = selectionSource;
        this.columnIndex = columnIndex;
    }

    @Override
    public String getClassKey() {
        return ID;
    }

    @Override
    public String getName() {
        return CAPTION;
    }

    @Override
    public boolean invokesDialog() {
        return true;
    }

    public ClcIcon createIcon() {
        return new DefaultClcIcon("actions/edit");
    }

    @Override
    public boolean isEnabled() {
        int[] selectedRowIndices = selectionSource.getSelectedRowIndices();
        return (1 == selectedRowIndices.length);
    }

    protected void execute(ActionEvent e) throws Exception {
        int[] selectedRowIndices = selectionSource.getSelectedRowIndices();
        // Repeats the isEnabled test because execute reads the selection afresh; zero or several
        // selected rows throw here instead of opening a dialog.
        if (selectedRowIndices.length != 1) {
            throw new IllegalStateException("Expected exactly one row to have been selected, got " + selectedRowIndices.length);
        }

        int rowIndex = selectedRowIndices[0];

        EditRowDialog dialog = new EditRowDialog(manager, tableObject, rowIndex, columnIndex);
        dialog.setVisible(true);
    }


}
