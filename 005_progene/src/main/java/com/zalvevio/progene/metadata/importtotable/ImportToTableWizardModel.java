/*
 * Wizard model with two steps: source table selection first, then the configure step. It exposes
 * the chosen settings to ImportToTableAction. The configure step reads the selected table lazily
 * through getImportableTable. The option getters return true only when an option is both set and
 * enabled.
 */
package com.zalvevio.progene.metadata.importtotable;

import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.datatypes.framework.history.ClcStack;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.base.metadata.importsource.ImportableTable;
import com.zalvevio.progene.base.metadata.importsource.ImportableTable.ImportableTableColumn;
import com.zalvevio.progene.metadata.MetadataAsserts;

import java.util.function.Predicate;

@SuppressWarnings("serial")
class ImportToTableWizardModel extends ClcWizardModel {
	
	public static final String HELP_ID = "MetadataEditRowsAction";
	
	/**
	 * Records whether the target table was dirty when the wizard opened; a dirty table then rules
	 * out association updates.
	 */
	private final boolean initialDirty;
	private final MetadataSourceStepModel tableSelectionStep;
	private final ConfigureImportToTableStepModel configureStep;
	
	public ImportToTableWizardModel(WorkbenchManager manager, MetadataTableObject tableObject) {
		super(manager, "ZalveVioHelp", HELP_ID);
		initialDirty = tableObject.isDirty();
		// The method reference is resolved only when called, and tableSelectionStep is assigned on
		// the next line, so the configure step must not call it from its own constructor.
		configureStep = new ConfigureImportToTableStepModel(tableObject, this::getImportableTable);
		tableSelectionStep = new MetadataSourceStepModel(manager, configureStep);
	}
	
	@Override
	public boolean isFinishable(ClcStack<ClcWizardStepModel> stepHistory) {
		// Finishing requires the configure step to have been visited and both steps to be
		// commitable.
		if (!stepHistory.contains(configureStep)) {
			return false;
		}
		return tableSelectionStep.isCommitable() && configureStep.isCommitable();
	}
	
	@Override
	protected ClcWizardStepModel getFirstStep() {
		return tableSelectionStep;
	}

	@Override
	public String getDescription() {
		return ImportToTableAction.CAPTION;
	}
	
	/**
	 * Throws when no table has been selected, so callers must not read it before the selection
	 * step has a table.
	 */
	public ImportableTable getImportableTable() {
		ImportableTable importableTable = tableSelectionStep.getImportableTable();
		if (importableTable == null) {
			throw new IllegalStateException("No table selected");
		}
		return importableTable;
	}
	
	public boolean isUpdateExistingRows() {
		return configureStep.isUpdateExistingRowsSetAndEnabled();
	}
	
	public boolean isOverwriteExistingCells() {
		return configureStep.isOverwriteExistingCellsSetAndEnabled();
	}
	
	public boolean isAddRows() {
		return configureStep.isAddRowsSetAndEnabled();
	}
	
	public boolean isAssociate() {
		return configureStep.isAssociateSetAndEnabled();
	}
	
	public Predicate<ImportableTableColumn> getSourceColumnPredicate() {
		return configureStep.getSourceColumnPredicate();
	}
	
	/**
	 * All three must hold: association enabled when dirtiness is ignored, a clean table when the
	 * wizard opened, and the associate option selected.
	 */
	public boolean isUpdateAssociations() {
		MetadataAsserts.assertCannotAddAssociationsForDirtyTable();
		return configureStep.isAssociateEnabledIgnoringDirtyness() && !initialDirty && configureStep.isAssociate();
	}
}
