/*
 * Workbench action that opens a wizard for associating chosen data objects with a single metadata
 * table row. It is enabled only while the selection source reports exactly one row; execute checks
 * this again, turns that view row into a row reference through the lookup, and stops with a
 * message if the table has unsaved changes. The wizard model is seeded with step state stored
 * under this action's ID. When the user finishes, the state is stored back and an
 * AssociateDataWithRowsProcess is started with the table, the row reference and the wizard model.
 */
package com.zalvevio.progene.metadata.associate;

import com.zalvevio.api.base.util.State;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRowReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.actions.framework.DefaultClcAction;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardListenerAdapter;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.metadata.MetadataAsserts;
import com.zalvevio.progene.metadata.MetadataTableStateHandler;
import com.zalvevio.progene.metadata.RowReferenceLookup;
import com.zalvevio.progene.metadata.RowSelectionSource;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;

/**
 * Action to associate selected data elements to a row, given a one and only one row selection in the table.
 */
public class AssociateDataWithRowsAction extends DefaultClcAction {
    private static final long serialVersionUID = 1L;

    /**
     * Serves both as the class key and as the key under which the wizard's step state is stored
     * and restored.
     */
    private static final String ID = "com.zalvevio.progene.metadata.associate.AssociateDataWithRowsAction";

    public static final String NAME = "Associate Data with Row";

    public static final String TOOLTIP = "Associate data elements with a row in the metadata table";

    public static final ClcIcon ICON = new DefaultClcIcon("actions/associate_data");

    private static final String CANNOT_ASSOCIATE_TITLE = "Not ready to associate";

    private final MetadataTableObject tableObject;
    private final RowSelectionSource rowSelectionSource;
    private final RowReferenceLookup rowReferenceLookup;
    private final MetadataTableStateHandler stateHandler;

    /**
     * @param tableObject the table to associate row with
     * @param rowSelectionSource the row selection to associate with
     * @param rowReferenceLookup method to turn a selection into a metadata row reference
     * @param stateHandler the display state handler for this action/wizard
     */
    public AssociateDataWithRowsAction(MetadataTableObject tableObject,
            RowSelectionSource rowSelectionSource,
            RowReferenceLookup rowReferenceLookup,
            MetadataTableStateHandler stateHandler) {
        this.tableObject = tableObject;
        this.rowSelectionSource = rowSelectionSource;
        this.rowReferenceLookup = rowReferenceLookup;
        this.stateHandler = stateHandler;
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
        return TOOLTIP;
    }

    @Override
    public boolean invokesDialog() {
        return true;
    }

    public ClcIcon createIcon() {
        return ICON;
    }

    protected void execute(ActionEvent e) throws Exception {
        WorkbenchManager mgr = getManager();
        JFrame frame = mgr.getCurrentMainFrame();

        int[] selectedRowIndices = rowSelectionSource.getSelectedRowIndices();
        // Both an empty selection and a multi-row selection land here, so the wizard never opens
        // without a single target row.
        if (selectedRowIndices.length != 1) {
            ClcMessages.showInformation(frame,
                    "Exactly one row must be selected to enable manual association",
                    CANNOT_ASSOCIATE_TITLE);
            return;
        }
        int selectedRowIndex = selectedRowIndices[0];
        // The reference is resolved before the wizard opens and is captured by the finish
        // listener, so selection changes while the wizard is showing do not move the target row.
        MetadataRowReference rowReference =
                rowReferenceLookup.getRowReference(selectedRowIndex);

        // The dirty check runs after the lookup but before any wizard is built, so an unsaved
        // table never reaches the process.
        if (tableObject.isDirty()) {
            MetadataAsserts.assertCannotAddAssociationsForDirtyTable();
            ClcMessages.showInformation(frame,
                    "The table must be saved to enable manual association",
                    CANNOT_ASSOCIATE_TITLE);
            return;
        }

        AssociateDataWithRowsWizardModel wizardModel =
                new AssociateDataWithRowsWizardModel(mgr);
        // Loading the stored state lets the wizard reopen with the choices made the last time it
        // was finished.
        State state = stateHandler.getState(ID);
        wizardModel.loadStepStates(state);
        wizardModel.addListener(new ClcWizardListenerAdapter() {
            @Override
            public void userFinishes() {
                super.userFinishes();
                // State is stored before the process starts, so the choices are remembered even if
                // the process later fails.
                State savedState = wizardModel.saveStepStates();
                stateHandler.putState(ID, savedState);
                AssociateDataWithRowsProcess process =
                        new AssociateDataWithRowsProcess(mgr, tableObject, rowReference, wizardModel);
                process.addAndStart();
            }
        });

        ClcWizardDialog wizardDialog = new ClcWizardDialog(frame, wizardModel);
        wizardDialog.setVisible(true);

        wizardModel.cleanup();
    }

    @Override
    public boolean isEnabled() {
        // Applies the same one-row rule as execute, so an enabled action does not show the
        // selection message.
        int[] selectedRowIndices = rowSelectionSource.getSelectedRowIndices();
        // TODO validate row selection
        return selectedRowIndices.length == 1;
    }
}
