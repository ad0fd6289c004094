/*
 * Registers a workbench action in the metadata importer group and, when run, shows a wizard that
 * selects a spreadsheet, associates its rows with data and picks an output folder, then builds a
 * metadata table from the spreadsheet and links it to the chosen data. The three step models are
 * created before the wizard and read again after it closes, so the same instances carry the user's
 * choices into the table-building work. That work runs under a busy dialog with a progress
 * activity, and its table or PersistenceException comes back through atomic references. A global
 * restriction block covers the wizard and the work, and the finally block ends it and cleans up
 * the wizard model on every exit path.
 */
package com.zalvevio.progene.metadata;

import com.zalvevio.api.base.persistence.PersistenceException;
import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.base.persistence.model.PersistenceStructure;
import com.zalvevio.api.base.persistence.model.PersistenceUtil;
import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.process.GeneralActivity;
import com.zalvevio.api.free.actions.framework.DefaultClcAction;
import com.zalvevio.api.free.actions.framework.SaveInFolderStep;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.framework.history.ClcStack;
import com.zalvevio.api.free.gui.components.GlobalRestrictionManager;
import com.zalvevio.api.free.gui.dialog.BusyDialog;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.gui.icon.DefaultClcIcon;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.metadata.importsteps.AssociateDataStepModel;
import com.zalvevio.progene.metadata.importsteps.SelectSpreadsheetStepModel;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.FilenameUtils;

/**
 * Action for importing metadata from a spreadsheet file.
 */
public final class ImportMetadataAction extends DefaultClcAction {

    private static final long serialVersionUID = 5104430990348489535L;

    public static final String PLUGIN_GROUP = "progene";

    public static final ClcIcon ICON = new DefaultClcIcon("actions/import_metadata");

    @Override
    public void init(WorkbenchManager manager) {
        super.init(manager);
        // Registration depends on a group being found under METADATA_IMPORTERS_KEY, which is the
        // class key that ImportMetadataActionGroup reports.
        getManager().getActionManager().findActionGroup(ImportMetadataActionGroup.METADATA_IMPORTERS_KEY).addAction(this);
    }

    @Override
    public String getName() {
        return "Import Metadata (old)";
    }

    @Override
    public String getClassKey() {
        return this.getClass().getName();
    }

    @Override
    public double getVersion() {
        return 1.0;
    }

    @Override
    public int getPreferredMenuLocation() {
        return 200;
    }

    @Override
    public String getToolTip() {
        return "Import metadata from a file";
    }

    @Override
    public boolean invokesDialog() {
        // True because execute opens a wizard dialog before doing any work.
        return true;
    }

    @Override
    public ClcIcon createIcon() {
        return ICON;
    }

    @Override
    protected void execute(ActionEvent e) throws PersistenceException {

        SaveInFolderStep saveInFolderStep = new SaveInFolderStep();
        // The spreadsheet step is given the associate step, which is given the save step; these
        // same objects are queried after the wizard closes for the file, column names, rows,
        // associations and output folder.
        AssociateDataStepModel associateStepModel = new AssociateDataStepModel(getManager(), saveInFolderStep);
        SelectSpreadsheetStepModel spreadsheetImportStepModel = new SelectSpreadsheetStepModel(associateStepModel);

        ImportMetadataWizardModel wizardModel = new ImportMetadataWizardModel(getManager(), spreadsheetImportStepModel);
        // The matching endBlock sits in the finally clause, so the block ends even when the user
        // cancels or the import throws.
        GlobalRestrictionManager.startBlock();
        try {
            ClcWizardDialog wizardDialog = new ClcWizardDialog(getManager().getCurrentMainFrame(), wizardModel);
            wizardDialog.setVisible(true);
            // On cancel nothing is created; the finally clause still ends the block and cleans up
            // the wizard model.
            if (!wizardDialog.userHasApproved()) {
                return;
            }
            // Only the first structure chosen in the save step is used as the folder for the new
            // table.
            PersistenceContainer baseOutputLocation = PersistenceUtil.asContainer(saveInFolderStep.getCurrentPersistenceStructures()[0]);
            Activity activity = new GeneralActivity();
            // The lambda catches the checked PersistenceException itself, so the table and any
            // exception are handed back through these references and inspected after the busy
            // dialog call returns.
            AtomicReference<PersistenceStructure> tableRef = new AtomicReference<PersistenceStructure>();
            AtomicReference<PersistenceException> exceptionRef = new AtomicReference<PersistenceException>(null);
            BusyDialog.showBusyMessageWithProgress("Creating metadata", manager.getCurrentMainFrame(), activity, () -> {
                try {
                    File spreadsheetFile = spreadsheetImportStepModel.getSelectedSpreadsheetFile();
                    // The table is named after the spreadsheet file without its extension, so
                    // "patients.xlsx" gives "patients"; with no selected file the name is
                    // "Samples".
                    String tableName = spreadsheetFile != null ? FilenameUtils.getBaseName(spreadsheetFile.getName()) : "Samples";
                    // Creating the table and associating it each get a child activity of weight
                    // 0.5, so each step fills half of the progress. The table must exist first
                    // because associateMetadata takes it as input.
                    PersistenceStructure table = MetadataTools.createMetadataTableObject(getManager(),
                            activity.getChildActivity(0.5), spreadsheetImportStepModel.getMetadataColumnNames(), spreadsheetImportStepModel.getMetadata(),
                            baseOutputLocation, tableName);
                    MetadataTools.associateMetadata(getManager(), activity.getChildActivity(0.5), table, associateStepModel.getAssociations());
                    tableRef.set(table);
                } catch (PersistenceException pe) {
                    exceptionRef.set(pe);
                }
            });
            // Rethrowing here makes a failure inside the busy dialog reach the caller of execute
            // as a PersistenceException.
            if (exceptionRef.get() != null) {
                throw exceptionRef.get();
            }
            // The created table's object is passed to the current workspace's edit method.
            ClcObject tableObject = tableRef.get().getObject();
            getManager().getWorkspaceManager().getCurrentWorkspace().edit(new ClcObject[] {tableObject});
        } finally {
            GlobalRestrictionManager.endBlock();
            wizardModel.cleanup();
        }
    }

    /**
     * Wizard model that starts at the spreadsheet step handed in by execute and decides when
     * Finish is allowed.
     */
    private static final class ImportMetadataWizardModel extends ClcWizardModel {

        private final ClcWizardStepModel firstStep;

        public ImportMetadataWizardModel(WorkbenchManager manager, ClcWizardStepModel firstStep) {
            // The two strings are the help set and help topic ids passed to the base wizard model.
            super(manager, "ZalveVioHelp", "Importing_metadata");
            this.firstStep = firstStep;
        }

        /**
         * Finish is allowed when there is no current step, or when the current step is commitable
         * and next() returns null, meaning it is the last step. A commitable step that still has a
         * successor does not allow finishing.
         */
        @Override
        public boolean isFinishable(ClcStack<ClcWizardStepModel> stepHistory) {
            ClcWizardStepModel currentStep = getCurrentStep();
            if (currentStep == null) {
                return true;
            }
            if (!currentStep.isCommitable()) {
                return false;
            }
            return (next() == null);
        }

        @Override
        protected ClcWizardStepModel getFirstStep() {
            return firstStep;
        }

        @Override
        public String getDescription() {
            return "Import Metadata";
        }
    }
}
