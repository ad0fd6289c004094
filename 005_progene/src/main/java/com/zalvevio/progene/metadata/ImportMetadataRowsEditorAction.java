/*
 * Gives a metadata table editor an "Import data..." action that runs ImportMetadataRowsAlgo on the
 * one table it was built for. A listener on the table's dirty flag re-applies the enabled state,
 * which is recomputed on every isEnabled call from whether the table has any metadata columns;
 * cleanup must be called to detach that listener. When the wizard starts, the file parameter is
 * preset from the stored import location or the user's home folder, and the default parameter
 * steps are built from the algorithm parameters. The wizard is forced to run locally, batch
 * execution is refused, one output is reported and the result is opened without a log.
 */
package com.zalvevio.progene.metadata;

import com.zalvevio.api.base.algorithm.Algo;
import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.misc.Cleanupable;
import com.zalvevio.api.base.util.Null;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataBridge;
import com.zalvevio.api.clc.datatypes.bioinformatics.metadata.bridge.MetadataTableObject;
import com.zalvevio.api.clc.gui.wizard.WizardFacade;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.algorithm.AlgoActionResultHandlingOptions;
import com.zalvevio.api.free.datatypes.ClcObject;
import com.zalvevio.api.free.datatypes.ClcObjectListenerAdapter;
import com.zalvevio.api.free.gui.components.MultiSelectRestrictor;
import com.zalvevio.api.free.gui.icon.ClcIcon;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardDialog;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.base.algo.metadata.ImportMetadataRowsAlgo;
import com.zalvevio.base.algo.metadata.ImportMetadataRowsParameters;

import java.io.File;

/**
 * ClcAction for adding rows to a metadata table in the editor. Purely for GUI purposes in the sense that the actual
 * action is implemented by {@link ImportMetadataRowsAlgo} and the action here does little more than defining parameter
 * setup and properties of the action.
 */
final class ImportMetadataRowsEditorAction extends AlgoAction implements Cleanupable {

    public static final String PLUGIN_GROUP = "genomics";

    private static final long serialVersionUID = -3125849860528944520L;

    private final MetadataTableObject tableObject;
    /**
     * Marked transient so the listener is not serialized with the action; it is set only in the
     * constructor.
     */
    private final transient ClcObjectListenerAdapter dirtyListener;

    public ImportMetadataRowsEditorAction(MetadataTableObject tableObject) {
        this.tableObject = tableObject;

        // Changes to the dirty flag push the freshly computed isEnabled() value into setEnabled,
        // keeping the button in step with the table's columns.
        dirtyListener = new ClcObjectListenerAdapter() {
            @Override
            public void dirtyChanged(ClcObject model, boolean newDirtyValue) {
                setEnabled(isEnabled());
            }
        };
        tableObject.addClcObjectListener(dirtyListener);
    }

    /**
     * Must be called when the editor is done with the action; otherwise the table keeps a
     * reference to it through the listener.
     */
    @Override
    public void cleanup() {
        tableObject.removeClcObjectListener(dirtyListener);
    }

    @Override
    public String getName() {
        return "Import data...";
    }

    @Override
    public String getClassKey() {
        return this.getClass().getName();
    }

    @Override
    public String getHelpID() {
        return "MetadataImportRowsAction";
    }

    @Override
    public double getVersion() {
        return 1.0;
    }

    @Override
    protected void initInner() {
        super.initInner();
        // The tooltip is chosen once here from the enabled state at init time; later dirty changes
        // update the enabled state but not this value.
        putValue(SHORT_DESCRIPTION, getToolTip());
    }

    @Override
    protected void addToActionGroup() {
    }

    @Override
    public Algo createAlgo() {
        return new ImportMetadataRowsAlgo(manager);
    }

    /**
     * Batch execution is refused because the action always works on the single table passed to its
     * constructor.
     */
    @Override
    protected boolean canDoBatchExecution() {
        return false;
    }

    @Override
    public int getPreferredMenuLocation() {
        return 200;
    }

    @Override
    public String getToolTip() {
        // The text depends on isEnabled, so a table without columns shows the hint to set up a key
        // column first.
        return this.isEnabled() ? "Import metadata rows from a file." : "Set up table with a key column before adding rows";
    }

    @Override
    protected ClcIcon createIcon() {
        return super.createIcon("actions/associate_metadata");
    }

    @Override
    public MultiSelectRestrictor createRestrictor(WarningReceptor warningReceptor) {
        // No restrictions
        return null;
    }

    /**
     * Input is always the constructor's table, not the workbench selection.
     */
    @Override
    protected ClcObject[] getInputObjectsFromAction() {
        return new ClcObject[] {this.tableObject};
    }

    /**
     * Nothing is cached: the column list is read again on each call, so the result follows the
     * current table structure.
     */
    @Override
    public boolean isEnabled() {
        // Enabled if there are metadata columns
        return !Null.isEmpty(MetadataBridge.instance().columnsOf(this.tableObject));
    }

    @Override
    public ClcWizardStepModel getFirstStep(AlgoParameters parameters, ClcWizardStepModel nextStep) {
        final ImportMetadataRowsParameters p = new ImportMetadataRowsParameters(parameters);
        // The stored import location presets the file parameter; when the setting is absent, the
        // user.home system property is used instead.
        Object currentPathSetting = manager.getUserSettingsManager().getObject("METADATA_IMPORT_LOCATION");
        String currentPath = currentPathSetting != null ? currentPathSetting.toString() : System.getProperty("user.home");
        p.file.putLocalFile(new File(currentPath));
        // The default steps are generated from the parameter key checker and key objects and
        // chained in front of the given next step.
        return WizardFacade.getInstance().createDefaultParameterSteps(p.createKeyChecker(getManager()), p.getKeyObjects(), nextStep);
    }

    @Override
    protected void configureResultHandling(AlgoParameters parameter, AlgoActionResultHandlingOptions options) {
        // The result is opened only for workbench execution, and no log is created.
        options.openResultIfWorkbenchExecution();
        options.setMakeLog(false);
    }

    @Override
    protected int getOutputObjectsCount(AlgoParameters parameters, ClcObject[] selectedObjects) {
        // Reports exactly one output object regardless of the parameters or the selection.
        return 1;
    }

    @Override
    public String getHelpPropertyID() {
        return "Import_Metadata_Rows";
    }

    @Override
    protected ClcWizardDialog createWizardDialog(ClcWizardModel wizardModel) {
        // The base dialog is created first, and the model is then switched to local execution
        // before the dialog is returned to the caller.
        ClcWizardDialog result = super.createWizardDialog(wizardModel);
        // Do not use a remote thread for this wizard
        wizardModel.setRemote(false);
        return result;
    }
}
