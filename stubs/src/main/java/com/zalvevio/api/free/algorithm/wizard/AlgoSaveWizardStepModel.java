// Stand-in for the absent workbench host.
package com.zalvevio.api.free.algorithm.wizard;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.persistence.model.PersistenceContainer;
import com.zalvevio.api.free.actions.framework.SaveInFolderStep;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;

import java.util.function.Supplier;

// The last step of an algo wizard: open the results, save them in a new place, or next to the input.
public class AlgoSaveWizardStepModel extends AlgoWizardStepModel {
    public enum SaveAction {
        OPEN, SAVE_NEW_LOCATION, SAVE_INPUT_FOLDER
    }

    private final boolean supportSaveInInputFolder;
    private final boolean supportOpen;
    private SaveAction saveAction;
    private PersistenceContainer destination;
    private SaveInFolderStep saveInFolderStep;
    private boolean useSeparateFolders;
    private boolean useSeparateFoldersOption;
    private boolean logDisabled;
    private boolean forceSubfolderPerBatch;
    private Supplier<?> typeRestrictorSupplier;
    private AlgoSaveWizardStepView view;
    private boolean saveOnly;
    private boolean saveInInputFolderEnabled = true;

    public AlgoSaveWizardStepModel(AlgoParameters parameters) {
        this(parameters, true, true);
    }

    public AlgoSaveWizardStepModel(AlgoParameters parameters, boolean supportSaveInInputFolder, boolean supportOpen) {
        super(parameters, null);
        this.supportSaveInInputFolder = supportSaveInInputFolder;
        this.supportOpen = supportOpen;
        this.saveAction = getSaveActionFactorySetting();
    }

    protected SaveAction getSaveActionFactorySetting() {
        return supportOpen && !saveOnly ? SaveAction.OPEN : SaveAction.SAVE_NEW_LOCATION;
    }

    protected AlgoSaveWizardStepView createView() {
        return new AlgoSaveWizardStepView(this);
    }

    @Override
    public ClcWizardStepView getView() {
        if (view == null) {
            view = createView();
        }
        return view;
    }

    @Override
    public String getUniqueStepID() {
        return "algo_save_step";
    }

    @Override
    public void restoreToFactory() {
        super.restoreToFactory();
        saveAction = getSaveActionFactorySetting();
    }

    public boolean isSupportSaveInInputFolder() {
        return supportSaveInInputFolder && saveInInputFolderEnabled;
    }

    // Results are always saved (opening them is not offered).
    public void setSaveOnly(boolean saveOnly) {
        this.saveOnly = saveOnly;
        if (saveOnly && saveAction == SaveAction.OPEN) {
            saveAction = SaveAction.SAVE_NEW_LOCATION;
        }
    }

    public boolean isSaveOnly() {
        return saveOnly;
    }

    public void setSaveInInputFolderEnabled(boolean enabled) {
        this.saveInInputFolderEnabled = enabled;
        if (!enabled && saveAction == SaveAction.SAVE_INPUT_FOLDER) {
            saveAction = getSaveActionFactorySetting();
        }
    }

    public SaveAction getSaveAction() {
        return saveAction;
    }

    public void setSaveAction(SaveAction saveAction) {
        this.saveAction = saveAction;
    }

    public boolean saveInNewLocation() {
        return saveAction == SaveAction.SAVE_NEW_LOCATION;
    }

    // A location is needed whenever results are to be saved.
    public boolean saveLocationNeeded(AlgoParameters parameters) {
        return saveAction != SaveAction.OPEN;
    }

    public PersistenceContainer getDestination() {
        return destination;
    }

    public void setDestination(PersistenceContainer destination) {
        this.destination = destination;
    }

    // The folder chooser of this step; there is none without the workbench's navigation tree.
    public SaveInFolderStep getSaveInFolderStep() {
        return saveInFolderStep;
    }

    public boolean isSkipSaveInFolderStep() {
        return saveAction != SaveAction.SAVE_NEW_LOCATION;
    }

    public boolean useSeparateFolders() {
        return useSeparateFolders;
    }

    public void setUseSeparateFolders(boolean useSeparateFolders) {
        this.useSeparateFolders = useSeparateFolders;
    }

    public boolean useSeparateFoldersOption() {
        return useSeparateFoldersOption;
    }

    public void setUseSeparateFoldersOption(boolean option) {
        this.useSeparateFoldersOption = option;
    }

    public void disableLogOption(boolean disable) {
        this.logDisabled = disable;
    }

    public boolean isLogOptionDisabled() {
        return logDisabled;
    }

    public void forceSubfolderCreationPerBatch(boolean force) {
        this.forceSubfolderPerBatch = force;
    }

    public boolean isForceSubfolderCreationPerBatch() {
        return forceSubfolderPerBatch;
    }

    public void setTypeRestrictorSupplier(Supplier<?> supplier) {
        this.typeRestrictorSupplier = supplier;
    }

    public Supplier<?> getTypeRestrictorSupplier() {
        return typeRestrictorSupplier;
    }

    // Releases the folder tree views of the step.
    public void cleanNavigators() {
    }
}
