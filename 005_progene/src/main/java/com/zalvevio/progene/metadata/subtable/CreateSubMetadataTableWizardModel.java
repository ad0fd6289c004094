/*
 * Wizard model for creating a sub-table, with a column-selection step that leads to a
 * save-in-folder step. isSupportSelectColumnsAndCollapseRows returns false, so the wizard begins
 * at the folder step and the merge flag reads false. For the same reason, isIncludeColumn answers
 * true for every column. The process reads the destination, merge flag and included column
 * references from here after the user finishes.
 */
package com.zalvevio.progene.metadata.subtable;

import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.actions.framework.SaveInFolderStep;
import com.zalvevio.api.free.datatypes.framework.history.ClcStack;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.metadata.MetadataWizardTools;

import java.util.Collection;

class CreateSubMetadataTableWizardModel extends ClcWizardModel {

  // TODO create help ID
  public static final String HELP_ID = "BadHelpId";
  private final SelectMetadataColumnsStepModel selectMetadataColumnsStepModel;
  /**
   * This single instance is also passed to the column step as its next step, so both routes
   * through the wizard end here.
   */
  private final SaveInFolderStep saveInFolderStep = new SaveInFolderStep();

  public CreateSubMetadataTableWizardModel(MetadataTableObject inputTable, WorkbenchManager manager) {
    super(manager, "ZalveVioHelp", HELP_ID);
    this.selectMetadataColumnsStepModel = new SelectMetadataColumnsStepModel(inputTable, this.saveInFolderStep);
  }

  public boolean isFinishable(ClcStack<ClcWizardStepModel> stepHistory) {
    // Finishing needs the folder step to have been visited and to accept its input; visiting other
    // steps alone is not enough.
    if (! stepHistory.contains(this.saveInFolderStep)) {
      // At a minimum, the destination folder should be specified.
      return false;
    }
    return this.saveInFolderStep.isCommitable();
  }

  @Override
  protected ClcWizardStepModel getFirstStep() {
    if (isSupportSelectColumnsAndCollapseRows()) {
      return this.selectMetadataColumnsStepModel;
    } else {
      return this.saveInFolderStep;
    }
  }

  public String getDescription() {
    return "Create New Metadata Table";
  }

  public boolean isMergeRowsWithSameCells() {
    // With the column step switched off, its merge checkbox is ignored and rows are never merged.
    if (isSupportSelectColumnsAndCollapseRows()) {
      return this.selectMetadataColumnsStepModel.isMergeRowsWithSameCells();
    } else {
      return false;
    }
  }

  public Collection<MetadataColumnReference> getIncludedColumnReferences() {
    // Not gated by the support flag: it always answers from the column step, whose factory state
    // includes every column.
    return this.selectMetadataColumnsStepModel.getIncludedColumnReferences();
  }

  public boolean isIncludeColumn(MetadataColumnReference columnReference) {
    if (isSupportSelectColumnsAndCollapseRows()) {
      Collection<MetadataColumnReference> includedColumnReferences = getIncludedColumnReferences();
      return includedColumnReferences.contains(columnReference);
    } else {
      return true;
    }
  }

  public PersistenceContainer getDestination() {
    // Resolves the folder chosen in the save step into the container where the new table is
    // stored.
    return MetadataWizardTools.getDestination(this.saveInFolderStep);
  }

  private static boolean isSupportSelectColumnsAndCollapseRows() {
    // TODO turn on when ready to allow selection of included columns
    return false;
  }
}
