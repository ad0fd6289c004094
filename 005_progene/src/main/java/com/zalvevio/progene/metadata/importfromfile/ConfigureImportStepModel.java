/*
 * Holds the state behind the first wizard step: the chosen tabular file, its date formats, and a
 * table loaded from them for preview and checks. getOrCreateImportableTable caches the loaded
 * table against a snapshot of the file and date format, so the view, isCommitable and later steps
 * share one load until either input changes. File selection reaches the model through a holder
 * whose getFile and setFile delegate back here, and format changes fire fireModelChanged through
 * the date format holder. Only the date format takes part in saved state.
 */
package com.zalvevio.progene.metadata.importfromfile;

import com.zalvevio.api.base.algorithm.Edt;
import com.zalvevio.api.base.algorithm.parameter.ClcUrlBean;
import com.zalvevio.api.base.util.State;
import com.zalvevio.api.free.actions.framework.FactoryRestorable;
import com.zalvevio.api.free.gui.busy.BusyRunner;
import com.zalvevio.api.free.gui.busy.BusyRunnerInput;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.base.metadata.importsource.ImportableTable;
import com.zalvevio.progene.base.metadata.importsource.NullImportableTable;
import com.zalvevio.progene.base.metadata.importsource.TabularFileAsImportableTable;
import com.zalvevio.progene.base.metadata.importsource.TabularFileMetadataSettings;
import com.zalvevio.progene.metadata.importsource.ImportableTableBusyInitRunner;

import java.io.File;
import java.util.List;
import java.util.Objects;

import javax.swing.JFrame;

/**
 * The step after this one is fixed at construction and returned from next().
 */
class ConfigureImportStepModel extends ClcWizardStepModel implements FactoryRestorable {

	public static final String ID = "ConfigureImportStepModel";
	public static final ImportableTable EMPTY_TABLE = NullImportableTable.NULL_INSTANCE;
	
	private final ClcWizardStepModel next;
	
	/**
	 * Anonymous-style holders bind their getters and setters to this model, so both stay in sync
	 * with selectedFile and model change events.
	 */
	private final MetadataFileHolder fileHolder = new NewMetadataFileHolder();	
	private final MetadataFileDateFormatHolder dateFormatHolder = new NewMetadataFromFileDateFormatHolder();	
	private final ConfigureImportStepView view = new ConfigureImportStepView(this);
	private File selectedFile;

	/**
	 * Starts as EMPTY_TABLE and is replaced only inside getOrCreateImportableTable.
	 */
	private ImportableTable importableTable = EMPTY_TABLE;
	private String importableTableError;
	/**
	 * Snapshot of the inputs that produced importableTable; null until the first load, which
	 * forces that first call to compute.
	 */
	private TabularFileInputSnapshot importableTableIsForInput;	
	
	public ConfigureImportStepModel(ClcWizardStepModel next) {
		this.next = next;
		setDescription("Select input");
	}
		
	@Override
	public void restoreToFactory() {
		// Clears the file and date format but leaves the cached table; the next
		// getOrCreateImportableTable sees a new snapshot and reloads.
		selectedFile = null;
		dateFormatHolder.restoreToFactory();
		fireModelChanged();
	}

	public ClcWizardStepModel next() {
		return next;
	}
	
	@Override
	public boolean isCommitable() {
		if (!super.isCommitable())
			return false;
		
		if (selectedFile == null)
			return false;
		
		ImportableTable table = getOrCreateImportableTable();
		
		List<? extends ImportableTable.ImportableTableColumn> columns = table.getColumns();
		if (columns.isEmpty())
			return false;

		List<? extends ImportableTable.ImportableTableRow> rows = table.getRows();		
		for (ImportableTable.ImportableTableRow row : rows) {
			for (ImportableTable.ImportableTableColumn column : columns) {
				String errorMessage = row.getErrorMessage(column);
				if (errorMessage != null) {
					return false;
				}
			}			
		}

		return true;
	}
	
	@Override
	public String getUniqueStepID() {
		return ID;
	}
	
	@Override
	public ClcWizardStepView getView() {
		return view;
	}

	public void setSelectedUrl(ClcUrlBean url) {
		fileHolder.setFileUrl(url);
	}	
	
	public void setSelectedFile(File file) {
		// Fires a change only when the file actually differs, so reselecting the same file causes
		// no refresh.
		if (!Objects.equals(selectedFile, file)) {
			this.selectedFile = file;
			fireModelChanged();
		}
	}
	
	public File getSelectedFile() {
		return selectedFile;
	}

	public ClcUrlBean getSelectedUrl() {
		return fileHolder.getFileUrl();
	}
	
	public MetadataFileDateFormatHolder getDateFormatHolder() {
		return dateFormatHolder;
	}
	
	@Override
	public void loadState(State state) {
		super.loadState(state);
		dateFormatHolder.loadStateFrom(state);
	}

	@Override
	public State saveState() {
		State state = super.saveState();
		dateFormatHolder.saveStateTo(state);
		return state;
	}
	
	
	/**
	 * Recomputes only when the snapshot differs; for example, choosing file A, then A again with
	 * the same date format, returns the first table without reloading. A failed load is cached
	 * too: the table stays EMPTY_TABLE and the error message remains until the file or format
	 * changes.
	 */
	public ImportableTable getOrCreateImportableTable() {
		TabularFileInputSnapshot snapshot = new TabularFileInputSnapshot();		
		if (importableTableIsForInput != null && importableTableIsForInput.matches(snapshot)) {
			return importableTable;
		}
		
		
		// Cleared up front so a missing file leaves no error from a previous file.
		importableTableError = null;
		
		if (selectedFile == null) {
			importableTable = EMPTY_TABLE;
		} else {
			TabularFileMetadataSettings importerSettings = createImporterSettings();
			ImportableTable newImportable = new TabularFileAsImportableTable(selectedFile, importerSettings);			
			try {				
				triggerLoad(newImportable);
				importableTable = newImportable;
				importableTableError = null;				
			} catch (Exception e) {
				importableTable = EMPTY_TABLE;
				importableTableError = e.getMessage();
			}
		}
		
		// Recorded even after a failure, so the same broken input is not retried on every call.
		importableTableIsForInput = snapshot;
		
		return importableTable;		
	}
	
	protected void triggerLoad(ImportableTable importableTable) throws Exception {
		WorkbenchManager manager = WorkbenchManager.getSharedInstance();
		ImportableTableBusyInitRunner.triggerLoad(importableTable, manager);		
	}
	
	protected JFrame getOwner() {
		return WorkbenchManager.getSharedInstance().getCurrentMainFrame();
	}
	
	protected void run(BusyRunnerInput busyRunnerInput) {
		// Fails unless called on the event dispatch thread.
		Edt.assertOn();
		BusyRunner.run(busyRunnerInput);
	}
	
	public String getImportableTableError() {
		return importableTableError;
	}	
	
	/**
	 * Builds fresh settings on each call from the current date format, always marking the first
	 * column as the key.
	 */
	public TabularFileMetadataSettings createImporterSettings() {
		TabularFileMetadataSettings.Builder builder = TabularFileMetadataSettings.begin();
		dateFormatHolder.addToSettings(builder);
		builder.firstColumnIsKey(true);
		return builder.finish();
	}	
	
	private class NewMetadataFileHolder extends MetadataFileHolder {

		@Override
		protected File getFile() {
			return ConfigureImportStepModel.this.getSelectedFile();
		}

		@Override
		protected void setFile(File file) {
			ConfigureImportStepModel.this.setSelectedFile(file);
		}		
	}
	
	private class NewMetadataFromFileDateFormatHolder extends MetadataFileDateFormatHolder {

		@Override
		protected void fireFormatChanged() {
			ConfigureImportStepModel.this.fireModelChanged();
		}
	
	}	
	
	/**
	 * Captures the selected file and date format at creation; two snapshots match when both files
	 * are equal and the date format snapshots match.
	 */
	private class TabularFileInputSnapshot {
		private final File forSelectedFile;
		private final MetadataFileDateFormatHolder.DateFormatSnapshot forDateFormat;
		
		public TabularFileInputSnapshot() {
			forSelectedFile = ConfigureImportStepModel.this.selectedFile;
			forDateFormat = ConfigureImportStepModel.this.dateFormatHolder.takeSnapshot();
		}
		
		public boolean matches(TabularFileInputSnapshot that) {
			return 
					Objects.equals(this.forSelectedFile, that.forSelectedFile) &&
					this.forDateFormat.matches(that.forDateFormat);
		}
	}
}
