/*
 * Defines the three-step metadata import wizard: configure the file, choose objects to associate,
 * then pick a save folder. Steps are built from last to first because each step is given the step
 * that follows it, and the configure step's cached table is shared with the association step
 * through an inner source. After the user finishes, the import process reads the file, settings,
 * destination and association choices back through this model's getters.
 */
package com.zalvevio.progene.metadata.importfromfile;

import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRole;
import com.zalvevio.api.free.actions.framework.SaveInFolderStep;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.framework.history.ClcStack;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.base.algo.metadata.MatchingScheme;
import com.zalvevio.progene.base.metadata.importsource.ImportableTable;
import com.zalvevio.progene.base.metadata.importsource.TabularFileMetadataSettings;
import com.zalvevio.progene.metadata.MetadataWizardTools;
import com.zalvevio.progene.metadata.importsource.ImportableTableSource;

import java.io.File;
import java.util.List;

class ImportMetadataFromFileWizardModel extends ClcWizardModel {

	public static final String HELP_ID = "Importing_metadata";
	
	private final SaveInFolderStep saveInFolderStep;
	private final ImportTableAutoAssociateStepModel autoAssociateStep;
	private final ConfigureImportStepModel configureImportStep;
	
	
	public ImportMetadataFromFileWizardModel(WorkbenchManager manager) {
		// The save step is created first so it can be passed as the next step of the association
		// step, which in turn is the next step of the configure step.
		super(manager, "ZalveVioHelp", HELP_ID);
		this.saveInFolderStep = new SaveInFolderStep();
		this.autoAssociateStep = createAutoAssociateStep(new ImportableTableSourceImpl(), saveInFolderStep);
		this.configureImportStep = createConfigureImportStep(autoAssociateStep);
	}
	
	/**
	 * Protected factory methods let subclasses replace the step models while keeping the chain.
	 */
	protected ImportTableAutoAssociateStepModel createAutoAssociateStep(
			ImportableTableSource importableTableSource, ClcWizardStepModel nextStep) {
		return new ImportTableAutoAssociateStepModel(importableTableSource, nextStep);
	}

	protected ConfigureImportStepModel createConfigureImportStep(ClcWizardStepModel nextStep) {
		return new ConfigureImportStepModel(nextStep);
	}
	
	@Override
	public boolean isFinishable(ClcStack<ClcWizardStepModel> stepHistory) {
		if (!stepHistory.contains(saveInFolderStep))
			return false;
		
		if (!saveInFolderStep.isCommitable())
			return false;
		
		return true;
	}

	@Override
	protected ClcWizardStepModel getFirstStep() {
		return configureImportStep;
	}

	@Override
	public String getDescription() {
		return "Import Metadata";
	}
	
	public File getTableFile() {
		return configureImportStep.getSelectedFile();
	}
	
	public TabularFileMetadataSettings getSettings() {
		// Returns newly built settings each call, reflecting the date format at the moment the
		// process asks.
		return configureImportStep.createImporterSettings();
	}
	
	public PersistenceContainer getDestination() {
		return MetadataWizardTools.getDestination(saveInFolderStep);
	}
	
	public boolean isAddAssociations() {
		// True when the association step holds at least one input object; an empty list skips
		// association.
		return getObjectsToAssociate().size() > 0;
	}
	
	public List<? extends ClcObject> getObjectsToAssociate() {
		return autoAssociateStep.getInputObjects();
	}
	
	public MatchingScheme getAssociateMatchingScheme() {
		return autoAssociateStep.getMatchingScheme();
	}
	
	public MetadataRole getAssociateRole() {
		String roleString = autoAssociateStep.getRole();		
		// Converts the stored role name with MetadataRole.valueOf, so the string must match a role
		// name exactly.
		return MetadataRole.valueOf(roleString); 
	}

	public ConfigureImportStepModel getConfigureImportStep() {
		return configureImportStep;
	}
	
	public ImportTableAutoAssociateStepModel getAutoAssociateStep() {
		return autoAssociateStep;
	}

	public SaveInFolderStep getSaveInFolderStep() {
		return saveInFolderStep;
	}
	
	/**
	 * Lets the association step see the same table as the configure step, reusing its cache
	 * instead of reading the file again.
	 */
	private class ImportableTableSourceImpl implements ImportableTableSource {
		@Override
		public ImportableTable getImportableTable() {
			return configureImportStep.getOrCreateImportableTable();
		}		
	}
	
}
