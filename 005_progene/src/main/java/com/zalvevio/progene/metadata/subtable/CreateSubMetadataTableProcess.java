/*
 * Background process that builds the new metadata table from the selected rows and the wizard
 * choices. doRun hands SubMetadataTableCreator an inner Input object that answers every question
 * from the enclosing process. Those answers cover the source table, application context, activity,
 * destination, row and column filters, merge flag and modification executor. The created table is
 * kept in outputTable, which getOutputReferences reports and which is selected in the navigator on
 * the Swing event thread. Warnings the creator raises through onWarning are collected and shown
 * after the table exists.
 */
package com.zalvevio.progene.metadata.subtable;

import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.process.OutputReference;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataColumnReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRowReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.framework.navigation.Navigator;
import com.zalvevio.api.free.framework.workspace.Workspace;
import com.zalvevio.api.free.framework.workspace.WorkspaceManager;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.metadata.AbstractMetadataProcess;
import com.zalvevio.progene.metadata.MetadataObjectModificationExecutor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.SwingUtilities;

class CreateSubMetadataTableProcess extends AbstractMetadataProcess implements OutputReference {

  private final MetadataTableObject inputTable;
  /**
   * Stays null until doRun has created the table; it is the only field assigned after
   * construction.
   */
  private MetadataTableObject outputTable;
  private final Collection<MetadataRowReference> rowReferences;
  private final CreateSubMetadataTableWizardModel wizardModel;

  public CreateSubMetadataTableProcess(
      WorkbenchManager manager,
      MetadataTableObject inputTable,
      Collection<MetadataRowReference> rowReferences,
      CreateSubMetadataTableWizardModel wizardModel) {
    super(manager, CreateSubMetadataTableAction.NAME);
    this.inputTable = inputTable;
    this.rowReferences = rowReferences;
    this.wizardModel = wizardModel;
  }

  @Override
  protected void doRun() throws InterruptedException, Exception {
    SubMetadataTableCreatorInputImpl input = new SubMetadataTableCreatorInputImpl();
    // Creates the table and inserts it at the wizard's destination; any warnings reach
    // input.onWarning during this call.
    outputTable = SubMetadataTableCreator.createAndInsertSubTable(input);

    // Changing the navigator selection is Swing work, so it is queued on the event thread instead
    // of running on the process thread.
    SwingUtilities.invokeLater(() -> {
      WorkspaceManager wsManager = this.manager.getWorkspaceManager();
      Workspace ws = wsManager.getCurrentWorkspace();
      Navigator navigator = ws.getCurrentNavigator();
      navigator.setSelectedStructure(this.outputTable);
    });

    // Warnings are shown together in one batch after creation, not one by one as onWarning
    // receives them.
    Collection<String> warnings = input.getWarnings();
    if (warnings.size() > 0) {
      showWarnings(warnings);
    }
  }

  /**
   * {@inheritDoc}.
   */
  public List<String> getOutputReferences(ApplicationContext appContext) {
    // Before doRun has assigned the table, or if creation threw, there is no output and the list
    // is empty.
    if (this.outputTable != null) {
      return Collections.singletonList(this.outputTable.getId());
    }
    return Collections.emptyList();
  }

  @Override
  protected ClcIcon createIcon() {
    return CreateSubMetadataTableAction.ICON;
  }

  /**
   * Adapter that answers SubMetadataTableCreator's questions from the process state; the only
   * state it owns is the warning list.
   */
  private class SubMetadataTableCreatorInputImpl implements SubMetadataTableCreator.Input {

    private final Collection<String> warnings = new ArrayList<>();

    @Override
    public MetadataTableObject getInputTable() {
      return CreateSubMetadataTableProcess.this.inputTable;
    }

    @Override
    public ApplicationContext getApplicationContext() {
      return CreateSubMetadataTableProcess.this.manager;
    }

    @Override
    public Activity getActivity() {
      return CreateSubMetadataTableProcess.this.activity;
    }

    @Override
    public PersistenceContainer getDestination() {
      return CreateSubMetadataTableProcess.this.wizardModel.getDestination();
    }

    @Override
    public boolean isIncludeRow(MetadataRowReference rowReference) {
      // Row filter: a row is copied only if its reference is among the selected rows the action
      // collected.
      return CreateSubMetadataTableProcess.this.rowReferences.contains(rowReference);
    }

    @Override
    public boolean isMergeRowsWithSameCells() {
      return CreateSubMetadataTableProcess.this.wizardModel.isMergeRowsWithSameCells();
    }

    @Override
    public boolean isIncludeColumn(MetadataColumnReference columnReference) {
      // Reads the step model's column references, which restoreToFactory seeds with every column
      // of the input table, so untouched choices keep all columns.
      Collection<MetadataColumnReference> includedColumnReferences = CreateSubMetadataTableProcess.this.wizardModel.getIncludedColumnReferences();
      return includedColumnReferences.contains(columnReference);
    }

    @Override
    public void onWarning(String warning) {
      this.warnings.add(warning);
    }

    @Override
    public MetadataObjectModificationExecutor getExecutor() {
      return CreateSubMetadataTableProcess.this.getModificationExecutor();
    }

    public Collection<String> getWarnings() {
      return this.warnings;
    }
  }

}
