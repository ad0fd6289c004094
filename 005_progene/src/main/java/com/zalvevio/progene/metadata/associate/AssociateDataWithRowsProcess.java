/*
 * Background process that carries out the association chosen in the wizard. doRun builds an input
 * adapter exposing the wizard's selected objects and role, the target table and row reference, and
 * the process's activity, manager and modification executor, then passes it to
 * MetadataRowAssociator.associate. Warnings reported through the adapter are gathered in a list
 * and shown together only after associate returns, and only if at least one arrived.
 */
package com.zalvevio.progene.metadata.associate;

import com.zalvevio.api.base.process.Activity;
import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRole;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.MetadataRowReference;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.metadata.AbstractMetadataProcess;
import com.zalvevio.progene.metadata.MetadataObjectModificationExecutor;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Process object that adds associations between metadata rows and data objects.
 */
public class AssociateDataWithRowsProcess extends AbstractMetadataProcess {
    private final MetadataTableObject table;
    private final MetadataRowReference rowReference;
    private final AssociateDataWithRowsWizardModel wizardModel;

    /**
     * @param manager the workbench manager
     * @param table the table
     * @param rowReference the reference of the target row
     * @param wizardModel the wizard model with the desired association info
     */
    public AssociateDataWithRowsProcess(WorkbenchManager manager,
            MetadataTableObject table,
            MetadataRowReference rowReference,
            AssociateDataWithRowsWizardModel wizardModel) {
        // The action's name doubles as the process name, and createIcon reuses the action's icon,
        // so the process looks like the action that launched it.
        super(manager, AssociateDataWithRowsAction.NAME);
        this.table = table;
        this.rowReference = rowReference;
        this.wizardModel = wizardModel;
    }

    @Override
    protected ClcIcon createIcon() {
        return AssociateDataWithRowsAction.ICON;
    }

    @Override
    protected void doRun() throws InterruptedException, Exception {
        // A fresh adapter is made for each run, so its warning list starts empty every time.
        MetadataRowAssociatorInputImpl input = new MetadataRowAssociatorInputImpl();
        MetadataRowAssociator.associate(input);

        Collection<String> warnings = input.getWarnings();
        if (warnings.size() > 0) {
            showWarnings(warnings);
        }
    }

    /**
     * Non-static inner class, so it can read the enclosing process's activity, manager and
     * modification executor directly.
     */
    private class MetadataRowAssociatorInputImpl implements MetadataRowAssociator.Input {

        private final Collection<String> warnings = new ArrayList<>();

        @Override
        public Collection<? extends ClcObject> getObjects() {
            // Objects and role are read from the wizard model when the associator asks for them,
            // not when the process is constructed.
            return wizardModel.getObjects();
        }

        @Override
        public MetadataRole getRole() {
            return wizardModel.getRole();
        }

        @Override
        public MetadataTableObject getMetadataTable() {
            return table;
        }

        @Override
        public MetadataRowReference getRowReference() {
            return rowReference;
        }

        @Override
        public Activity getActivity() {
            return activity;
        }

        @Override
        public ApplicationContext getApplicationContext() {
            return manager;
        }

        @Override
        public void onWarning(String msg) {
            // Warnings are only collected here; nothing is shown to the user until associate has
            // finished.
            warnings.add(msg);
        }

        @Override
        public MetadataObjectModificationExecutor getExecutor() {
            // Delegates to the executor the enclosing process supplies.
            return getModificationExecutor();
        }

        public Collection<String> getWarnings() {
            return warnings;
        }
    }
}
