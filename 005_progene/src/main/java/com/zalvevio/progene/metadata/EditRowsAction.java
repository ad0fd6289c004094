/*
 * Opens the row-editing dialog for a metadata table and is enabled only when the table has at
 * least one column. When run, it takes the first selected row from the selection source, or -1 if
 * none is selected, and passes it with a column index, the table and the selection consumer to an
 * EditRowsDialog. Instances come from newInstance, which finishes setup with initEventHandling.
 */
package com.zalvevio.progene.metadata;

import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.gui.dialog.ClcDialog;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.help.HelpUser;
import com.zalvevio.api.free.workbench.WorkbenchManager;

import java.awt.event.ActionEvent;

/**
 * Action that opens the dialog in which rows can be edited, added, 
 * and deleted.
 */
public class EditRowsAction extends MetadataAbstractAction implements HelpUser {

    /**
     * The column index used when the action runs through the toolbar or menu rather than through
     * editRows(int).
     */
    public static final int DEFAULT_COLUMN_INDEX = 0;
    public static final String CAPTION = "Edit Entries";
    
    private static final long serialVersionUID = 1L;

    /**
     * Read once per run to choose the starting row.
     */
    protected final RowSelectionSource selectionSource;
    /**
     * Passed on to the dialog.
     */
    protected final RowSelectionConsumer selectionConsumer;

    /**
     * initEventHandling is run once the constructor has finished; the package-level constructor
     * alone skips it.
     */
    static EditRowsAction newInstance(final MetadataTableObject tableObject,
                                      final MetadataRepaintableTableModel tableModel,
                                      final RowSelectionSource selectionSource,
                                      final RowSelectionConsumer selectionConsumer) {
        EditRowsAction action = new EditRowsAction(tableObject, tableModel, selectionSource, selectionConsumer);
        action.initEventHandling();
        return action;
    }
    
    EditRowsAction(final MetadataTableObject tableObject,
                   final MetadataRepaintableTableModel tableModel,
                   final RowSelectionSource selectionSource,
                   final RowSelectionConsumer selectionConsumer) {
        super(tableObject);
        this.selectionSource = selectionSource;
        this.selectionConsumer = selectionConsumer;
    }

    @Override
    public void init(WorkbenchManager manager) {
    	super.init(manager);
        // The tooltip is copied into SHORT_DESCRIPTION after super.init.
        this.putValue(SHORT_DESCRIPTION, this.getToolTip());
    }

    @Override
    public String getID() {
        return "MetadataTableEditor.EditRows";
    }
    
    @Override
    public String getName() {
        return CAPTION;
    }
    
    @Override
    public String getToolTip() {
        return "Edit, add, or delete rows";
    }
    
    @Override
    public String getExplanationForDisablement() {
        return "Set up table columns before editing, adding, or "
               + "deleting rows";
    }
    
    @Override
    public boolean isEnabled() {
        // columnsOf is checked on each call, so the action turns on once the table has a column;
        // the disabled explanation above refers to this case.
        return ! Null.isEmpty(MetadataBridge.instance().columnsOf(tableObject));
    }
    
    @Override
    public String getHelpID() {
        return "Edit_metadata_rows";
    }
    
    @Override
    public String getHelpSetName() {
        return "ZalveVioHelp";
    }
    
	public boolean invokesDialog() {
		return true;
	}

    protected ClcIcon createIcon() {
        return new DefaultClcIcon("actions/edit");
    }
    
    /**
     * The triggered action always starts at column DEFAULT_COLUMN_INDEX.
     */
    protected void execute(ActionEvent e) throws Exception {
    	editRows();
    }
    
    public void editRows() {
        editRows(DEFAULT_COLUMN_INDEX);
    }

    /**
     * Only the first selected row is used: a selection of rows 4 and 7 opens at row 4, and an
     * empty selection passes -1.
     */
    public void editRows(int selectedColumnIndex) {
        int[] selectedRowIndices = selectionSource.getSelectedRowIndices();
        int selectedRowIndex;
        if (selectedRowIndices.length > 0) {
            selectedRowIndex = selectedRowIndices[0];
        } else {
            selectedRowIndex = -1;
        }
        ClcDialog dialog = new EditRowsDialog(
        	selectedRowIndex,
            selectedColumnIndex,
            tableObject,
            selectionConsumer,
    		manager);
        // The dialog is shown through setVisible after it has been fully built.
        dialog.setVisible(true);
    }
}
