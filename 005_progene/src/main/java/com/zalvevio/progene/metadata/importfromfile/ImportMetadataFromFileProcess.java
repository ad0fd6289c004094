/*
 * Runs the import chosen in the wizard as a workbench process: it reads the selected file into a
 * metadata table, inserts it into the chosen folder, and optionally associates data objects with
 * the new table. All inputs come from the wizard model at run time, and the created table is kept
 * so it can be reported as the process output. A private callback routes object changes through
 * the workbench executor, saves each changed object, and counts failed saves for a single warning
 * at the end.
 */
package com.zalvevio.progene.metadata.importfromfile;

import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.base.process.OutputReference;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.base.util.MessageHandler;
import com.zalvevio.api.base.util.NullMessageHandler;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRole;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.base.algo.metadata.AutoAssociator;
import com.zalvevio.base.algo.metadata.MatchingScheme;
import com.zalvevio.progene.base.metadata.importfromfile.FileToTableImporter;
import com.zalvevio.progene.base.metadata.importsource.TabularFileMetadataSettings;
import com.zalvevio.progene.metadata.AbstractMetadataProcess;
import com.zalvevio.progene.metadata.MetadataObjectModificationTools;
import com.zalvevio.progene.metadata.WorkbenchMetadataObjectModificationExecutor;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ImportMetadataFromFileProcess extends AbstractMetadataProcess implements OutputReference {
	
	private final ImportMetadataFromFileWizardModel wizardModel;
	
	/**
	 * Null until doRun creates the table; getOutputReferences depends on it.
	 */
	private MetadataTableObject outputTable;
	
	public ImportMetadataFromFileProcess(WorkbenchManager manager, ImportMetadataFromFileWizardModel wizardModel) {
		super(manager, "Import Metadata");
		this.wizardModel = wizardModel;
	}

	@Override
	protected void doRun() throws InterruptedException, Exception {
		File file = wizardModel.getTableFile();
		TabularFileMetadataSettings settings = wizardModel.getSettings();
		
		outputTable = FileToTableImporter.createFromFile(file, settings, manager);
		
		activity.setCurrentActivity("Importing metadata table");
		PersistenceContainer destination = wizardModel.getDestination();
				
		activity.setCurrentActivity("Saving metadata table");
		// Passes null for both remaining arguments of insertBefore.
		destination.insertBefore(outputTable, null, null);
		
		// Association runs only when the wizard lists at least one object to associate.
		if (wizardModel.isAddAssociations()) {
			activity.setCurrentActivity("Associating");
			List<? extends ClcObject> allDataObjects = wizardModel.getObjectsToAssociate();
			Collection<? extends MetadataTableObject> tables = Collections.singleton(outputTable);
			MatchingScheme matchingScheme = wizardModel.getAssociateMatchingScheme();
			MetadataRole role = wizardModel.getAssociateRole();
			// Messages from the associator are discarded; only save failures surface, through the
			// count below.
			MessageHandler messageHandler = NullMessageHandler.NULL_INSTANCE;
			ImportAutoAssociatorCallback callback = new ImportAutoAssociatorCallback(); 			
			AutoAssociator.runAutoAssociate(
					allDataObjects, tables, matchingScheme, role,
					messageHandler, callback, manager, activity);
			int saveFailedCount = callback.getSaveFailedCount();
			// For example, if three objects fail to save, one warning reads "Failed to save
			// associations for 3 elements".
			if (saveFailedCount > 0) {
				String warning = "Failed to save associations for " + saveFailedCount + " elements";
				showWarnings(Collections.singleton(warning));
			}
		}
	}

	@Override
	protected ClcIcon createIcon() {
		return ImportMetadataFromFileAction.ICON;
	}

	@Override
	public List<String> getOutputReferences(ApplicationContext appContext) {
		// Reports the new table's id once created, and nothing if the run ended before the table
		// existed.
		if (outputTable != null) 
			return Collections.singletonList(outputTable.getId());
		else
			return Collections.emptyList();
	}
	
	private static class ImportAutoAssociatorCallback implements AutoAssociator.AutoAssociatorCallback {

		/**
		 * Incremented only for dirty objects whose save returned false.
		 */
		private int saveFailedCount = 0;		
		
		@Override
		public void modifyObjects(Runnable runnable) throws InterruptedException {
			// All object modifications made by the associator go through the workbench
			// modification executor.
			WorkbenchMetadataObjectModificationExecutor.WORKBENCH.execute(runnable);
		}

		@Override
		public void doneModifyingObject(ClcObject object) throws InterruptedException {
			// Objects left unchanged are not saved and never counted.
			if (object.isDirty()) {
				boolean saved = MetadataObjectModificationTools.saveAfterChangingAssociations(object);
				if (!saved) 
					saveFailedCount++;				
			}
		}
		
		public int getSaveFailedCount() {
			return saveFailedCount;
		}
	}	
}
