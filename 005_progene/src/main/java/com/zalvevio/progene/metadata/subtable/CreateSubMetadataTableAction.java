/*
 * Wizard-launching action that turns the rows currently selected in a metadata table editor into a
 * new metadata table. Both isEnabled and execute read row indices from the shared
 * RowSelectionSource. execute maps those indices to row references through the editor's table
 * model, builds the wizard model, restores its saved step states under ID, and shows the dialog.
 * When the user finishes, the listener stores the step states back under the same ID. It then
 * starts CreateSubMetadataTableProcess with the captured row references and the wizard model,
 * which supplies the destination and column choices.
 */
package com.zalvevio.progene.metadata.subtable;

import com.zalvevio.api.base.util.State;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRowReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.actions.framework.DefaultClcAction;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardListenerAdapter;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.metadata.MetadataRepaintableTableModel;
import com.zalvevio.progene.metadata.MetadataTableStateHandler;
import com.zalvevio.progene.metadata.RowSelectionSource;

import java.awt.event.ActionEvent;
import java.util.LinkedHashSet;
import java.util.Set;

public class CreateSubMetadataTableAction extends DefaultClcAction {

  private static final long serialVersionUID = 1L;
  /**
   * Key under which the wizard's step states are stored in and read from the state handler; it is
   * also returned as the class key.
   */
  private static final String ID = "com.zalvevio.progene.metadata.CreateSubMetadataTableAction";
  public static final String NAME = "Create New Metadata Table";
  public static final String DESCRIPTION = "Create a new CLC Metadata Table containing the selected rows. "
      + "Data elements with associations to these rows will also be associated with the new table.";

  public static final ClcIcon ICON = new DefaultClcIcon("actions/new_motiflist");

  private final MetadataTableObject tableObject;
  private final MetadataRepaintableTableModel editorTableModel;
  private final MetadataTableStateHandler stateHandler;
  private final RowSelectionSource rowSelectionSource;

  /**
   * @param tableObject        the table from which this action will create a sub table.
   * @param editorTableModel   the table model of the editor in which the action was invoked; used to
   *                           retrieve the selected row references.
   * @param stateHandler       used to store/retrieve state of the wizard.
   * @param rowSelectionSource used to obtain the current selection.
   */
  public CreateSubMetadataTableAction(
      MetadataTableObject tableObject,
      MetadataRepaintableTableModel editorTableModel,
      MetadataTableStateHandler stateHandler,
      RowSelectionSource rowSelectionSource) {
    this.tableObject = tableObject;
    this.editorTableModel = editorTableModel;
    this.stateHandler = stateHandler;
    this.rowSelectionSource = rowSelectionSource;
  }

  @Override
  public String getClassKey() {
    return ID;
  }

  @Override
  public String getName() {
    return NAME;
  }

  @Override
  public String getToolTip() {
    return DESCRIPTION;
  }

  public ClcIcon createIcon() {
    return ICON;
  }

  @Override
  public boolean isEnabled() {
    // The action is enabled only while at least one row is selected; an empty index array disables
    // it.
    int[] selectedRowIndices = rowSelectionSource.getSelectedRowIndices();
    return selectedRowIndices.length > 0;
  }

  @Override
  public boolean invokesDialog() {
    return true;
  }

  protected void execute(ActionEvent e) throws Exception {
    // A LinkedHashSet keeps the selection order and drops a repeated reference if two indices map
    // to the same row reference.
    Set<MetadataRowReference> selectedRowReferences = new LinkedHashSet<>();
    int[] selectedRowIndices = rowSelectionSource.getSelectedRowIndices();
    for (int rowIndex : selectedRowIndices) {
      MetadataRowReference rowReference = this.editorTableModel.rowReference(rowIndex);
      selectedRowReferences.add(rowReference);
    }
    final CreateSubMetadataTableWizardModel wizardModel = new CreateSubMetadataTableWizardModel(this.tableObject, this.manager);
    // Reloads the step choices saved by an earlier finished run, so the wizard opens with them.
    State state = this.stateHandler.getState(ID);
    wizardModel.loadStepStates(state);
    final WorkbenchManager mgr = getManager();
    ClcWizardDialog wizardDialog = new ClcWizardDialog(mgr.getCurrentMainFrame(), wizardModel);
    wizardModel.addListener(new ClcWizardListenerAdapter() {
      @Override
      public void userFinishes() {
        super.userFinishes();
        // State is saved only in this finish callback, so a cancelled wizard leaves the stored
        // choices as they were.
        State savedState = wizardModel.saveStepStates();
        CreateSubMetadataTableAction.this.stateHandler.putState(ID, savedState);
        // The process gets the references collected before the dialog opened, not a fresh read of
        // the selection at finish time.
        CreateSubMetadataTableProcess process = new CreateSubMetadataTableProcess(mgr, tableObject, selectedRowReferences, wizardModel);
        process.addAndStart();
      }
    });
    wizardDialog.setVisible(true);
    wizardModel.cleanup();
  }

}
