package com.zalvevio.progene.metadata.row;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.metadata.AbstractRowDialog;

import javax.swing.JComponent;

/**
 * Dialog to change information about a metadata table row.
 * Whatever initial values are set in the cells of the {@code model} are
 * what initially appears when the dialog is showed.
 */
public class EditRowDialog extends AbstractRowDialog {

    public static final String HELP_ID = "MetadataEditRowsAction";

    // Identity
    private static final long serialVersionUID = 1L;

    private final EditRowDialogModel model;

    private EditRowDialog(WorkbenchManager manager, EditRowDialogModel model, int columnIndex) {
        super(manager, model.getEditRowModel(), HELP_ID);
        this.model = model;

        setTitle("Edit Entry");

        JComponent cellPanel = getCellPanel();
        setComponent(cellPanel);

        setupSize();

        // A negative or too large column index selects no column instead of failing, e.g. index 5
        // with 3 columns.
        if (0 <= columnIndex && columnIndex < model.getEditRowModel().getColumns().size()) {
            selectColumn(columnIndex);
        }
    }

    public EditRowDialog(WorkbenchManager manager, MetadataTableObject tableObject, int rowIndex, int columnIndex) {
        this(manager, new EditRowDialogModel(tableObject, rowIndex, manager), columnIndex);
    }

    @Override
    protected void confirmPressed() {
        // The row is written before the superclass's confirm handling runs.
        model.updateRow();
        super.confirmPressed();
    }

}
