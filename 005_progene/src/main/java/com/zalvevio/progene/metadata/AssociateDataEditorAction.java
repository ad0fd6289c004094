/*
 * Runs AssociateMetadataAlgo for one metadata table over data elements the user picks in a wizard.
 * The action always reports itself enabled. execute checks that the table is saved and has a key
 * column, and it shows an explanation instead of running when either is missing. The wizard's
 * selection admits any object except folders and the table itself. The auto-associate step reads
 * that selection when it needs it. The wizard has no save step and no batch mode, and each
 * selected object yields one output.
 */
package com.zalvevio.progene.metadata;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.RemoteAlgoAction;
import com.zalvevio.api.free.algorithm.wizard.AlgoSaveWizardStepModel;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.project.FolderObject;
import com.zalvevio.api.free.gui.components.MultiSelectClassRestrictor;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.dialog.ClcMessages;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.base.algo.metadata.AssociateMetadataAlgo;
import com.zalvevio.base.algo.metadata.AssociateMetadataParameters;
import com.zalvevio.progene.metadata.associate.AutoAssociateStepModel;
import com.zalvevio.progene.metadata.associate.TableAutoAssociateStepModel;

import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.swing.Action;

/**
 * An {@link AlgoAction} for associating selected data elements to the rows of a {@link MetadataTableObject}
 * automatically.
 */
final class AssociateDataEditorAction extends RemoteAlgoAction {

    private static final long serialVersionUID = 1L;

    /**
     * This prefix is combined with a random UUID in the constructor to form each instance's class
     * key.
     */
    private static final String ID = "com.zalvevio.progene.metadata.MetadataAssociationAction";

    static final String EXPLANATION_FOR_DISABLEMENT = "Table must have a key column and be saved to enable automatic data association";
    static final String TOOLTIP = "Creates, updates or deletes associations from selected data elements to rows of the metadata table";

    private final String id;
    private final MetadataTableObject tableObject;

    static AssociateDataEditorAction newInstance(MetadataTableObject tableObject) {
        return new AssociateDataEditorAction(tableObject);
    }

    private AssociateDataEditorAction(MetadataTableObject tableObject) {
        this.tableObject = tableObject;
        // The random UUID suffix gives every instance its own class key, even when two instances
        // are built for the same table.
        id = ID + "-" + UUID.randomUUID();
        putValue(Action.SHORT_DESCRIPTION, getToolTip());
    }

    @Override
    public String getClassKey() {
        return id;
    }

    @Override
    public String getHelpID() {
        return "MetadataAssociateDataAction";
    }

    protected boolean enforceLocalExecution() {
        // Returns false only when the table has a persistence model and that model reports itself
        // as remote.
        return tableObject.getPersistenceModel() == null || !tableObject.getPersistenceModel().isRemote();
    }

    /**
     * Left empty, so the action is kept out of the action group.
     */
    protected void addToActionGroup() {
        // not added to the action group
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Is always enabled, instead the explanation text is showed if execution cannot proceed
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    protected void execute(ActionEvent e) throws Exception {
        // A table that is not ready gets an information dialog, and the algorithm does not run.
        if (!isReadyToAssociate()) {
            ClcMessages.showInformation(WorkbenchManager.getSharedInstance().getCurrentMainFrame(),
                                        EXPLANATION_FOR_DISABLEMENT,
                                        "Not ready to associate");
        } else {
            super.execute(e);
        }
    }

    boolean isReadyToAssociate() {
        MetadataAsserts.assertCannotAddAssociationsForDirtyTable();
        // Ready only when the table has no unsaved changes and a key column is found; e.g. a saved
        // table with no key column is not ready.
        return (!tableObject.isDirty() && MetadataBridge.instance().keyColumnOf(tableObject) != null);
    }

    protected int getOutputObjectsCount(AlgoParameters parameters, ClcObject[] selectedObjects) {
        // e.g. selecting three data elements reports three outputs.
        return selectedObjects.length; // One output per input object
    }

    @Override
    public Algo createAlgo() {
        return new AssociateMetadataAlgo(getManager(), tableObject);
    }

    public MultiSelectRestrictor createRestrictor(AlgoAction.WarningReceptor warningReceptor) {
        return new MultiSelectClassRestrictor(
                                              new Class[] {
                                                      ClcObject.class }, "Select data elements (not folders)") {

            @Override
            public boolean canAddObject(ClcObject[] currentSelectedObjects, ClcObject candidateObject) {
                // The table is excluded by reference comparison, and folders are excluded by type,
                // even though the class filter accepts any ClcObject.
                return ((candidateObject != AssociateDataEditorAction.this.tableObject)
                        && !(candidateObject instanceof FolderObject));
            }
        };
    }

    @Override
    public ClcWizardStepModel getFirstStep(AlgoParameters parameters, ClcWizardStepModel nextStep) {
        // The generic parameters are wrapped as AssociateMetadataParameters for the auto-associate
        // step.
        AssociateMetadataParameters p = new AssociateMetadataParameters(parameters);
        TableAutoAssociateStepModel.InputObjectsSource inputObjectsSource = new AutoAssociateStepModelInputObjectsSourceImpl();
        AutoAssociateStepModel autoAssociateStep =
                new TableAutoAssociateStepModel(p, inputObjectsSource, getManager(), nextStep);
        return autoAssociateStep;
    }

    /**
     * This action always goes through the wizard.
     */
    @Override
    protected boolean canDoBatchExecution() {
        return false;
    }

    @Override
    public String getName() {
        return "Associate Data Automatically";
    }

    @Override
    public String getToolTip() {
        return TOOLTIP;
    }

    @Override
    protected ClcIcon createIcon() {
        return super.createIcon("actions/associate_data");
    }

    protected AlgoSaveWizardStepModel getAlgoSaveWizardStepModel(AlgoParameters parameters) {
        return null; // no save step
    }

    /**
     * Reads the multi-select step on each call, so the auto-associate step sees the selection as
     * it stands when it asks.
     */
    private class AutoAssociateStepModelInputObjectsSourceImpl implements TableAutoAssociateStepModel.InputObjectsSource {

        @Override
        public List<? extends ClcObject> getInputObjects() {
            ClcObject[] selectedObjects = getMultiSelectStep().getSelectedObjects();
            // Arrays.asList returns a fixed-size list backed by the selection array.
            return Arrays.asList(selectedObjects);
        }
    }
}
