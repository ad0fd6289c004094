/*
 * Wizard step model for saving the results of a workflow run. It adds two persisted options to the
 * algorithm save model: whether workflow result metadata is made, and whether exports use separate
 * folders per batch unit. The environment supplies the workbench manager and the parameterised
 * workflow that createView passes to the view, and the view edits the two options through the
 * setters. Whether the workflow has parameter connections is computed once in the constructor and
 * feeds areSaveOptionsDisabled.
 */
package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.base.algorithm.parameter.AlgoParameters;
import com.zalvevio.api.base.util.State;
import com.zalvevio.api.base.workflow.ParameterisedWorkflow;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowConnection;
import com.zalvevio.api.base.workflow.WorkflowHandler;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;
import com.zalvevio.api.free.algorithm.wizard.AlgoSaveWizardStepModel;
import com.zalvevio.api.free.algorithm.wizard.AlgoSaveWizardStepView;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.base.workflow.control.WorkflowTransformationFacadeImpl;

import java.util.Collection;

/**
 * A model for saving a set of results from a workflow and that result in a workflow result.
 */
public class WorkflowSaveStepModel extends AlgoSaveWizardStepModel {

    private static final boolean DEFAULT_MAKE_RESULT_METADATA = true;
    private static final boolean DEFAULT_USE_SEPARATE_FOLDERS_IN_EXPORTS = false;
    /**
     * Keys under which saveState stores the two options and loadState reads them back.
     */
    private static final String UKEY_MAKE_RESULT_METADATA = "makeresultmetadata";
    private static final String UKEY_USE_SEPARATE_FOLDERS_IN_EXPORTS ="useseparatefoldersinexports";
    
    private final Environment environment;
    private final Workflow workflow;
    private final boolean hasParameterConnection;
    
    private WorkflowSaveStepView workflowSaveStepView;
    private boolean makeResultMetadata = DEFAULT_MAKE_RESULT_METADATA;
    private boolean useSeparateFoldersInExports = DEFAULT_USE_SEPARATE_FOLDERS_IN_EXPORTS;

    /**
     * Helper interface that extends the need for external batching.
     */
    public interface Environment extends ProvidesExecutionEnvironment {

        WorkbenchManager getManager();

        ParameterisedWorkflow getParameterisedWorkflow();

        boolean isExternalBatching();
        
        AlgoExecutionEnvironment.WorkflowBatchSet getExternalBatchSet();
    }

    /**
     * Creates a new WorkflowSaveStepModel.
     * @param parameters The parameters necessary for construction.
     * @param environment Environment to retrieve info from that would otherwise have to be set manually.
     * @param workflow The current executed workflow.
     */
    public WorkflowSaveStepModel(AlgoParameters parameters, Environment environment, Workflow workflow) {
        super(parameters);
        this.environment = environment;
        this.workflow = workflow;
        // Computed once, so later changes to the workflow's connections are not seen by
        // areSaveOptionsDisabled.
        this.hasParameterConnection = hasParameterConnection(workflow);
    }

    /**
     * Returns true only when a wizard model exists, it is known not to be remote, and the workflow
     * has no outputs, no parameter connections and no controls. A null model or a null remote flag
     * gives false, because Boolean.FALSE.equals(null) is false.
     */
    public boolean areSaveOptionsDisabled() {
        ClcWizardModel model = getModel();
        return model != null &&
               Boolean.FALSE.equals(model.isRemote()) &&
               workflow.getWorkflowOutputs().isEmpty() &&
               !hasParameterConnection &&
               !WorkflowTransformationFacadeImpl.checkHasControls(workflow);
    }
    
    protected AlgoSaveWizardStepView createView() {
        // Each call builds a new input selection that reports no known input, and the view's
        // parameter preview uses it.
        WorkflowInputSelectionFromAction inputSelection = new WorkflowInputSelectionFromAction();
        ParameterisedWorkflow parameterisedWorkflow = environment.getParameterisedWorkflow();
        WorkbenchManager manager = environment.getManager();
        workflowSaveStepView = new WorkflowSaveStepView(this, workflow, parameterisedWorkflow, manager, inputSelection, environment);
        return workflowSaveStepView;
    }

    protected SaveAction getSaveActionFactorySetting() {
        return SaveAction.SAVE_NEW_LOCATION;
    }

    @Override
    public void restoreToFactory() {
        // Both makeResultMetadata and useSeparateFoldersInExports are reset to their defaults
        // here.
        super.restoreToFactory();
        makeResultMetadata = DEFAULT_MAKE_RESULT_METADATA;
        useSeparateFoldersInExports = DEFAULT_USE_SEPARATE_FOLDERS_IN_EXPORTS;
    }

    @Override
    public void loadState(State state) {
        super.loadState(state);
        // Runs after the base class has loaded the state. The current field values serve as
        // fallbacks, so a state without these keys leaves the options unchanged.
        makeResultMetadata = getValue(UKEY_MAKE_RESULT_METADATA, Boolean.class, makeResultMetadata);
        useSeparateFoldersInExports = getValue(UKEY_USE_SEPARATE_FOLDERS_IN_EXPORTS, Boolean.class, useSeparateFoldersInExports);
    }

    @Override
    public State saveState() {
        // The options are put before the base class builds and returns the state.
        putValue(UKEY_MAKE_RESULT_METADATA, makeResultMetadata);
        putValue(UKEY_USE_SEPARATE_FOLDERS_IN_EXPORTS, useSeparateFoldersInExports);
        return super.saveState();
    }

    public boolean isMakeResultMetadata() {
        return makeResultMetadata;
    }

    public void setMakeResultMetadata(boolean makeResultMetadata) {
        this.makeResultMetadata = makeResultMetadata;
    }

    public boolean useSeparateFoldersInExports() {
        return this.useSeparateFoldersInExports;
    }

    public void setUseSeparateFoldersInExports(boolean useSeparateFoldersInExports) {
        this.useSeparateFoldersInExports = useSeparateFoldersInExports;
    }

    private static boolean hasParameterConnection(Workflow workflow) {
        Collection<? extends WorkflowConnection> connections = workflow.getWorkflowConnections();
        for (WorkflowConnection connection : connections) {
            WorkflowHandler inputReference = connection.getInputReference();
                    // One connection whose input end is a parameter is enough. Connections without
                    // an input reference are ignored.
                    if (inputReference != null && WorkflowHandler.ConnectedType.PARAMETER == inputReference.getConnectedType()) {
                        return true;
                    }
        }
        return false;
    }
}
