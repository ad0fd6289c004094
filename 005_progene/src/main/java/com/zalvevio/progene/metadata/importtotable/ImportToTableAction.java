/*
 * Wizard action that imports contents from a selected metadata source into the given
 * MetadataTableObject. execute restores the previous wizard settings and shows the dialog. When
 * the user finishes, it saves the settings and runs the import through TableToTableImporter. After
 * the dialog closes, a successful result is passed to handleImportResult, which may save the table
 * and start a process that copies associations from source rows to target rows.
 */
package com.zalvevio.progene.metadata.importtotable;

import com.zalvevio.api.base.math.misc.Pair;
import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.util.State;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRowReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.actions.framework.DefaultClcAction;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardAbortFinishException;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardListenerAdapter;
import com.zalvevio.progene.base.metadata.importsource.ImportableTable;
import com.zalvevio.progene.base.metadata.importsource.ImportableTable.ImportableTableColumn;
import com.zalvevio.progene.metadata.MetadataAsserts;
import com.zalvevio.progene.metadata.MetadataTableStateHandler;

import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

public class ImportToTableAction extends DefaultClcAction {
	private static final long serialVersionUID = 1L;

	public static final String CAPTION = "Import Metadata";
	
	/**
	 * Serves both as the action's class key and as the key under which the wizard settings are
	 * stored in stateHandler.
	 */
	private static final String ID = "com.zalvevio.progene.metadata.importtotable.ImportToTableAction";
	
	public static final ClcIcon ICON = new DefaultClcIcon("actions/import_metadata");
	
	private final MetadataTableObject tableObject;
	private final MetadataTableStateHandler stateHandler;
	
	public ImportToTableAction(MetadataTableObject tableObject, MetadataTableStateHandler stateHandler) {
		this.tableObject = tableObject;
		this.stateHandler = stateHandler;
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
	public String getToolTip() {
		return "Add contents from an existing metadata table";
	}

	@Override
	public ClcIcon createIcon() {
		return ICON;
	}

	@Override
	public boolean invokesDialog() {
		return true;
	}

	@Override
	protected void execute(ActionEvent e) throws Exception {
		ImportToTableWizardModel wizardModel = new ImportToTableWizardModel(manager, tableObject);
		
		// Settings from the previous run are applied before the dialog opens, so the steps start
		// with the user's last choices.
		State state = stateHandler.getState(ID);
		wizardModel.loadStepStates(state);
		
		// The holder lets the anonymous listener hand the result back to this method, since a
		// plain local could not be reassigned from inside it.
		AtomicReference<TableToTableImportResult> importResultHolder = new AtomicReference<>();
		wizardModel.addListener(new ClcWizardListenerAdapter() {
			@Override
			public void userFinishes() {
				super.userFinishes();
				
				// Settings are stored before the import runs, so they persist even when the import
				// fails.
				State savedState = wizardModel.saveStepStates();
				stateHandler.putState(ID, savedState);
				
				TableToTableImportResult importResult = runImport(wizardModel);
				if (importResult != null) {
					importResultHolder.set(importResult);
				} else {
					// A null result means runImport has already shown an error, and this exception
					// aborts the finish.
					throw new ClcWizardAbortFinishException();
				}
			}
		});
		JFrame frame = manager.getCurrentMainFrame();
        ClcWizardDialog wizardDialog = new ClcWizardDialog(frame, wizardModel);
        wizardDialog.setVisible(true);
        
        wizardModel.cleanup();
        
        // The holder is set only by a successful userFinishes, so it stays null if the user
        // cancels or the import fails.
        TableToTableImportResult importResult = importResultHolder.get();
        
        if (importResult != null) {
        	handleImportResult(importResult, wizardModel);
        }
	}
	
	/**
	 * Collects the wizard's settings and runs the import. User-facing importer errors are shown as
	 * a plain error, other importer exceptions as an end-user error with the exception attached,
	 * and both cases return null.
	 */
	private TableToTableImportResult runImport(ImportToTableWizardModel wizardModel){
        ImportableTable importableTable = wizardModel.getImportableTable();
        
        boolean updateExistingRows = wizardModel.isUpdateExistingRows();
        
        boolean overwriteExistingCells = wizardModel.isOverwriteExistingCells();
        
		boolean addRows = wizardModel.isAddRows();
        
        Predicate<ImportableTableColumn> sourceTableColumnPredicate = wizardModel.getSourceColumnPredicate();
        
        try {
			return TableToTableImporter.runImport(importableTable, tableObject, updateExistingRows, overwriteExistingCells, addRows, sourceTableColumnPredicate, manager);
		} catch (TableToTableImporterUserException ex) {
			ClcMessages.showError(manager.getCurrentMainFrame(), ex.getMessage(), "Error importing");
		} catch (TableToTableImporterException ex) {
			ClcMessages.showEndUserError(manager.getCurrentMainFrame(), "An occur occurred while importing: " + ex.getMessage(), "Unexpected error importing", ex, null);
		}
		
		return null;
	}

	/**
	 * Associations are updated only if the user asked for them and at least one row matched. If
	 * nothing changed, the user must still confirm. Otherwise, for example with no match and no
	 * changes, only a "nothing to import" notice is shown.
	 */
	private void handleImportResult(TableToTableImportResult importResult, ImportToTableWizardModel wizardModel) {
		boolean updateAssociations = wizardModel.isUpdateAssociations();
		if (updateAssociations && importResult.isAnyRowMatches()) {
			if (!importResult.isAnyChanges()) {
				int confirm = ClcMessages.showConfirm(manager.getCurrentMainFrame(), "There were no changes to columns or rows from the import of the selected table. Proceed to update associations to reflect associations to the selected table, if any?", "No changes to table", JOptionPane.YES_NO_OPTION);
				if (ClcMessages.YES != confirm) {
					return;
				}
			}
			
			MetadataAsserts.assertCannotAddAssociationsForDirtyTable();
			try {
				// The table is saved before the association process starts; if saving fails, the
				// process is not started.
				tableObject.save();
			} catch (PersistenceException ex) {
				ClcMessages.showEndUserError(manager.getCurrentMainFrame(), "Failed to save the table prior to updating associations. Associations have not been updated to reflect the imported table.", "Failed to save", ex, null);
				return;
			}
			
			Collection<Pair<MetadataRowReference, MetadataRowReference>> sourceAndTargetRows = importResult.getSourceAndTargetRows();
			TableToTableImporterInheritAssociationsProcess process = new TableToTableImporterInheritAssociationsProcess(manager, tableObject, sourceAndTargetRows);
			process.addAndStart();
		} else if (!importResult.isAnyChanges()) {
			ClcMessages.showInformation(manager.getCurrentMainFrame(), "There was nothing to import from the selected table." , "No changes");
		}
	}
}
