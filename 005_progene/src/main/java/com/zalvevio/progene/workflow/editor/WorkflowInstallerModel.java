/*
 * Drives the wizard that creates an installer for a workflow. getFirstStep always returns the
 * metadata step and links the later steps to it as a chain: the biomedical step in debug mode
 * only, then the reference-data step when there are exports, and last the install location step.
 * One WorkflowInstallationData object, created in getFirstStep, is handed to every step, and each
 * step writes its own part into it. The constructor restores step states from user settings under
 * "workflowexportmodel" and finish writes them back under the same key. Finish is allowed only
 * once the location step is on top of the step history.
 */
package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.base.session.ApplicationContext;
import com.zalvevio.api.base.util.CreateMap;
import com.zalvevio.api.base.util.State;
import com.zalvevio.api.clc.base.workflow.export.WorkflowInstallationData;
import com.zalvevio.api.clc.workflow.util.WorkflowReferenceDataMode;
import com.zalvevio.api.clc.workflows.bean.WorkflowReferenceData;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.FactoryRestorable;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.datatypes.framework.history.ClcStack;
import com.zalvevio.api.free.framework.usersettings.UserSettingsManager;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.export.WorkflowReferenceDataExport;

import java.io.File;
import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

class WorkflowInstallerModel extends ClcWizardModel {
    
    private final EditableWorkflow workflow;
    
    /**
     * Decides whether the reference-data step is added to the chain; it must not be null because
     * getFirstStep calls size() on it.
     */
    private final Collection<WorkflowReferenceDataExport> referenceDataExports;
    
    WorkflowInstallerModel(WorkbenchManager manager, EditableWorkflow workflow,
                               Collection<WorkflowReferenceDataExport> referenceDataExports) {
        super(manager);
        this.workflow = workflow;
        this.referenceDataExports = referenceDataExports;
        // If anything not Serializable is stored under this key the cast throws
        // ClassCastException; a null value passes the cast unchanged.
        Serializable object = (Serializable)manager.getUserSettingsManager().getObject("workflowexportmodel");
        //make sure state is loaded at this point.
        loadStepStates(State.fromSerializable(object));
    }
    
    /**
     * Only the last step in the chain is the location step, so every earlier step has to be passed
     * with next before Finish is offered.
     */
    public boolean isFinishable(ClcStack<ClcWizardStepModel> stepHistory) {
        return stepHistory.peek() instanceof WorkflowExportLocationModel;
    }
    
    public void finish() {
        // States are saved before super.finish so that the next wizard built by the constructor
        // starts with the same location and reference-data choices.
        getManager().getUserSettingsManager().putObject("workflowexportmodel", saveStepStates().asSerializable());
        super.finish();
    }
    
    @Override
    protected ClcWizardStepModel getFirstStep() {
        // Every step shares this one object. The action group is preset here so it has a value
        // even when the debug-only biomedical step, which can change it, is left out.
        WorkflowInstallationData installationData = new WorkflowInstallationData();
        installationData.setActionGroup(PublicActionGroupKeys.WORKFLOW_ACTIONGROUP_KEY);
        // The chain is built backwards from its last step, and each earlier step gets the step
        // after it as its next.
        WorkflowExportLocationModel thirdStep = new WorkflowExportLocationModel(getManager(), workflow, installationData);
        ClcWizardStepModel nextStep = thirdStep;
        // Example: two exports with debug mode off give metadata, reference data, location; no
        // exports with debug mode on give metadata, biomedical, location.
        if (referenceDataExports.size() > 0) {
            nextStep = new WorkflowExportDataModel(thirdStep, referenceDataExports, installationData);
        }
        if(ApplicationContext.DEBUGMODE){
            nextStep = new WorkflowExportMetaCancerDataModel(nextStep, installationData);
        }
        return new WorkflowExportMetaDataModel(nextStep, installationData);
    }
    
    public String getDescription() {
        return "Create Installer";
    }
    
    /**
     * Step for reference-data exports. It keeps a map from each reference data item to its chosen
     * mode, saves the map in the wizard state and passes the chosen exports on to the installation
     * data; its next step is the location step it was given.
     */
    static final class WorkflowExportDataModel extends ClcWizardStepModel{
        
        private WorkflowExportDataModel(WorkflowExportLocationModel locationModel, Collection<WorkflowReferenceDataExport> referenceData, WorkflowInstallationData installationData) {
            this.locationModel = locationModel;
            this.referenceData = referenceData;
            this.installationData = installationData;
            // Starts with an empty map so getSavedExportables never returns null before loadState
            // runs.
            savedMap = CreateMap.of();
        }
        
        private final WorkflowExportLocationModel locationModel;
        
        private final Collection<WorkflowReferenceDataExport> referenceData;
        
        private WorkflowExportDataView workflowDataView;
        
        private Map<WorkflowReferenceData, WorkflowReferenceDataMode> savedMap;
        
        private static final String EXPORT_MAPPING_KEY = "workflow-export-data-model";
        
        private final WorkflowInstallationData installationData;
        
        @Override
        public void loadState(State state) {
            super.loadState(state);
            // The raw Map.class lookup does not check the key or value types of the stored map.
            // When the lookup yields null, the map is reset to empty instead.
            savedMap = state.get(EXPORT_MAPPING_KEY, Map.class);
            if(savedMap == null) {
                savedMap = CreateMap.of();
            }
        }
        
        Map<WorkflowReferenceData, WorkflowReferenceDataMode> getSavedExportables() {
            return savedMap;
        }
        
        /**
         * The map is rebuilt from scratch, so items missing from the new collection do not linger.
         * If two exports share a reference data item, the later one's mode replaces the earlier
         * one.
         */
        void setExportables(Collection<WorkflowReferenceDataExport> collection) {
            savedMap = CreateMap.of();
            for(WorkflowReferenceDataExport workflowReferenceDataExport : collection) {
                savedMap.put(workflowReferenceDataExport.getWorkflowReferenceData(), workflowReferenceDataExport.getDataMode());
            }
            // The installation data gets a read-only view of the caller's collection, not a copy,
            // so later changes to that collection still show through.
            installationData.setExportables(Collections.unmodifiableCollection(collection));
        }
        
        @Override
        public State saveState() {
            State state = super.saveState();
            state.put(EXPORT_MAPPING_KEY, savedMap);
            return state;
        }
        
        @Override
        public String getShortDescription() {
            return "Reference data";
        }
        
        public String getDescription() {
            return "Exporting reference data";
        }
        
        @Override
        public String getUniqueStepID() {
            return "workflow_export_step_data_id";
        }
        
        @Override
        public ClcWizardStepView getView() {
            // The view is created once on first request and reused, so the state it holds lives
            // across repeated getView calls.
            if(workflowDataView == null) {
                workflowDataView = new WorkflowExportDataView(this, referenceData);
            }
            return workflowDataView;
        }
        
        @Override
        public ClcWizardStepModel next() {
            return locationModel;
        }
    }
    
    /**
     * First step of the wizard. It is an inner class so it can reach the outer manager and
     * workflow. Its setters write the workflow name and icon straight into the shared installation
     * data.
     */
    final class WorkflowExportMetaDataModel extends ClcWizardStepModel implements FactoryRestorable {
        
        private ClcWizardStepView workflowInstallerView;
        
        private final ClcWizardStepModel nextStep;
        
        private final WorkflowInstallationData installationData;
        
        private WorkflowExportMetaDataModel(ClcWizardStepModel nextStep, WorkflowInstallationData installationData) {
            this.nextStep = nextStep;
            this.installationData = installationData;
        }
        
        public String getDescription() {
            return "Workflow information";
        }
        
        @Override
        public ClcWizardStepModel next() {
            return nextStep;
        }
        
        @Override
        public ClcWizardStepView getView() {
            if(workflowInstallerView == null)
                workflowInstallerView = new WorkflowInstallerMetaDataView(this, WorkflowInstallerModel.this.getManager(), workflow, installationData);
            return workflowInstallerView;
        }
        
        @Override
        public String getUniqueStepID() {
            return "workflow_export_step_id";
        }
        
        /**
         * Resets the saved e-mail, name and organisation to empty strings and the saved workflow
         * name to null.
         */
        public void restoreToFactory() {
            UserSettingsManager userSettings = WorkflowInstallerModel.this.getManager().getUserSettingsManager();
            userSettings.putObject("workflow_export_email_key", "");
            userSettings.putObject("workflow_export_name_key", "");
            userSettings.putObject("workflow_export_orga_key", "");
            userSettings.putObject("workflow_export_workflow_name_key", null);
        }
        
        public void setWorkflowName(String workflowName) {
            installationData.setWorkflowName(workflowName);
        }
        
        public void setIconFile(File iconFile) {
            installationData.setWorkflowIconFile(iconFile);
        }
    }
    
    /**
     * Inserted only in debug mode. Its view sets the action group, help id, help set and workbench
     * icon, and storeSettings saves those values per workflow.
     */
    class WorkflowExportMetaCancerDataModel extends ClcWizardStepModel {
        
        private final ClcWizardStepModel nextStep;
        
        private final WorkflowInstallationData installationData;
        
        private ClcWizardStepView cancerDataView;
        
        private WorkflowExportMetaCancerDataModel(ClcWizardStepModel nextStep, WorkflowInstallationData installationData){
            this.nextStep = nextStep;
            this.installationData = installationData;
        }
        
        @Override
        public ClcWizardStepModel next() {
            return nextStep;
        }
        
        @Override
        public String getUniqueStepID() {
            return "workflow_cancer_data_model";
        }
        
        public String getDescription() {
            return "Biomedical workflow information";
        }
        
        @Override
        public ClcWizardStepView getView() {
            if(cancerDataView == null) {
                cancerDataView = new WorkflowInstallerMetaCancerDataView(this);
            }
            return cancerDataView;
        }
        
        void setActionGroup(ActionGroup selected) {
            // Stores the selected group's class key, which replaces the default group preset in
            // getFirstStep.
            installationData.setActionGroup(selected.getClassKey());
        }
        
        void setHelpId(String helpId) {
            installationData.setHelpId(helpId);
        }
        
        void setHelpSet(String text) {
            installationData.setHelpSet(text);
        }
        
        void setWorkbenchIcon(String workbenchIcon) {
            installationData.setWorkbenchIcon(workbenchIcon);
        }
        
        /**
         * Keys are prefixed with the workflow id through formatKey, so each workflow keeps its own
         * saved values.
         */
        void storeSettings() {
            UserSettingsManager userSettingsManager = WorkflowInstallerModel.this.getManager().getUserSettingsManager();
            userSettingsManager.putObject(formatKey("workflow_toolbox_group"), installationData.getActionGroupClassKey());
            userSettingsManager.putObject(formatKey("workflow_help_id"), installationData.getHelpId());
            userSettingsManager.putObject(formatKey("workflow_help_set_name"), installationData.getHelpSet());
            userSettingsManager.putObject(formatKey("workflow_icon"), installationData.getWorkbenchIcon());
        }
        
        String formatKey(String id) {
            // Example: a workflow id of "abc" with "workflow_icon" gives the key
            // "abc+workflow_icon".
            return workflow.getUniqueId()+"+"+id;
        }
    }
    
    /**
     * Last step in the chain. It holds the chosen location string and saves it in the wizard
     * state. It is static, so it takes the manager and workflow as constructor arguments.
     */
    static final class WorkflowExportLocationModel extends ClcWizardStepModel {
        
        private ClcWizardStepView workflowLocationView;
        
        private final WorkbenchManager manager;
        
        private String location;
        
        private static final String LOCATION_SELECTED_KEY = "locationexportselected";
        
        private final EditableWorkflow workflow;
        
        private final WorkflowInstallationData installationData;
        
        private WorkflowExportLocationModel(WorkbenchManager manager, EditableWorkflow workflow, WorkflowInstallationData installationData) {
            this.manager = manager;
            this.workflow = workflow;
            this.installationData = installationData;
        }
        
        String getLocation() {
            return location;
        }
        
        void setLocation(String location) {
            this.location = location;
        }
        
        @Override
        public void loadState(State state) {
            super.loadState(state);
            // Unlike the data step, no null check follows here; the current location is passed to
            // the lookup as the third argument.
            location = state.get(LOCATION_SELECTED_KEY, String.class, location);
        }
        
        @Override
        public State saveState() {
            State state = super.saveState();
            state.put(LOCATION_SELECTED_KEY, location);
            return state;
        }
        
        public String getDescription() {
            return "Install location";
        }
        
        @Override
        public String getUniqueStepID() {
            return "workflow-install-location";
        }
        
        @Override
        public ClcWizardStepView getView() {
            if(workflowLocationView == null) {
                workflowLocationView = new WorkflowInstallerLocationView(this, workflow, manager);
            }
            return workflowLocationView;
        }
        
        /**
         * Gives the location view access to the shared object holding what every earlier step
         * collected.
         */
        WorkflowInstallationData getInstallationData() {
            return installationData;
        }
    }
}
