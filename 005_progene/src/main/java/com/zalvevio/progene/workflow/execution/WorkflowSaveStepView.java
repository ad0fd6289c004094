/*
 * Swing view for the workflow save step. It builds on the algorithm save view with a parameter
 * preview button, an optional debug component group and two check boxes bound to
 * WorkflowSaveStepModel. The constructor adds the preview only when running the workflow migration
 * reports no migrations, then stores the environment and workflow before subInit builds the check
 * boxes. Item listeners write check box changes straight into the model, and updateUI pulls
 * visibility, enabled state and selection back from the model and from the selected execution
 * environment.
 */
package com.zalvevio.progene.workflow.execution;

import com.zalvevio.api.base.algorithm.parameter.AlgoInputSelection;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowParametersRetrieval;
import com.zalvevio.api.free.algorithm.AlgoExecutionEnvironment;
import com.zalvevio.api.free.algorithm.wizard.AlgoSaveWizardStepModel;
import com.zalvevio.api.free.algorithm.wizard.AlgoSaveWizardStepView;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowActionFacade;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationFacade;
import com.zalvevio.api.progene.workflow.WorkflowParameterDialog;
import com.zalvevio.progene.workflow.execution.batch.BatchExportCommons;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JCheckBox;

/**
 * A view for saving the steps required when saving a workflow. This is mostly the same as for an algorithm,
 * but with some small differences.
 */
final class WorkflowSaveStepView extends AlgoSaveWizardStepView {

    private Workflow workflow;
    private WorkflowSaveStepModel.Environment environment;
    private JCheckBox exportSeparateFoldersBox;
    private JCheckBox makeResultMetadataBox;

    WorkflowSaveStepView(WorkflowSaveStepModel model, Workflow workflow, WorkflowParametersRetrieval retrieval, WorkbenchManager manager, WorkflowInputSelectionFromAction workflowInputSelectionFromAction, WorkflowSaveStepModel.Environment environment) {
        super(model);
        
        boolean hasMigrations = WorkflowActionFacade.getInstance().runWorkflowMigration(workflow, manager).hasMigrations();
        if (!hasMigrations) {
            addShowAllParameters(model, workflow, retrieval, manager, workflowInputSelectionFromAction);
        }
        
        // Static hook; when a creator is registered, its component is shown in an extra group.
        if (WorkflowDebugRegistry.saveStepDebugComponentCreator != null) {
            panel.addComponentGroup("Workflow execution dev-tools", WorkflowDebugRegistry.saveStepDebugComponentCreator.create(workflow, retrieval));
        }
        
        // These fields must be set before subInit, which reads the workflow through hasExports.
        this.environment = environment;
        this.workflow = workflow;
        subInit();
    }
    
    @Override
    public void updateUI() {
        super.updateUI();
        
        updateMakeResultMetadata();
        updateUseSeparateFoldersForExportsOption();
    }
    
    private void subInit() {
        // The separate-folders box is created only when some element is an export concerning a
        // sub-directory per folder. Otherwise the field stays null, and
        // updateUseSeparateFoldersForExportsOption checks for that.
        if (hasExports()) {
            exportSeparateFoldersBox = new JCheckBox("Export to separate directories per batch unit");
            exportSeparateFoldersBox.setToolTipText("Exporters in the workflow will create sub-directories for each batch unit");
            exportSeparateFoldersBox.addItemListener(e -> getModel().setUseSeparateFoldersInExports(exportSeparateFoldersBox.isSelected()));
            resultPanel.addComp(exportSeparateFoldersBox);
        }
        
        makeResultMetadataBox = new JCheckBox("Create workflow result metadata");
        makeResultMetadataBox.setToolTipText("A metadata table will be saved, and will have associations to the individual results");
        // Stays hidden until updateMakeResultMetadata finds that the selected execution
        // environment supports the option.
        makeResultMetadataBox.setVisible(false);
        makeResultMetadataBox.addItemListener(e -> getModel().setMakeResultMetadata(makeResultMetadataBox.isSelected()));
        resultPanel.addComp(makeResultMetadataBox);
    }
    
    private boolean hasExports() {
        Collection<? extends WorkflowElement> elements = workflow.getWorkflowElements();
        for (WorkflowElement element : elements) {
            if (BatchExportCommons.isExportRegardingSubDirectoryPerFolder(element)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public WorkflowSaveStepModel getModel() {
        return (WorkflowSaveStepModel) super.getModel();
    }

    private void updateMakeResultMetadata() {
        AlgoExecutionEnvironment selectedAlgoExecutionEnvironment = environment.getSelectedAlgoExecutionEnvironment();
        boolean supportSelection = selectedAlgoExecutionEnvironment.isSupportCreateResultMetadataSelection();
        makeResultMetadataBox.setVisible(supportSelection);
        boolean areSaveOptionsDisabled = getModel().areSaveOptionsDisabled();
        // When save options are disabled, the box is unchecked and locked. Because the item
        // listener copies the box state into the model, unchecking here also sets the model's flag
        // to false if it was true.
        if (areSaveOptionsDisabled) {
            makeResultMetadataBox.setSelected(false);
            makeResultMetadataBox.setEnabled(false);
        } else {
            makeResultMetadataBox.setSelected(getModel().isMakeResultMetadata());
            makeResultMetadataBox.setEnabled(true);
        }
    }

    private void updateUseSeparateFoldersForExportsOption() {
        if (exportSeparateFoldersBox == null) {
            return;
        }
        // Visibility follows the model's separate-folders option, while the selection mirrors the
        // stored value. The listener fires only when the selection actually changes.
        boolean useSeparateFoldersOption = getModel().useSeparateFoldersOption();
        exportSeparateFoldersBox.setVisible(useSeparateFoldersOption);
        exportSeparateFoldersBox.setSelected(getModel().useSeparateFoldersInExports());
    }
    
    private void addShowAllParameters(AlgoSaveWizardStepModel model, Workflow workflow, WorkflowParametersRetrieval retrieval, WorkbenchManager manager, AlgoInputSelection algoInputSelection) {
        JButton showAllParameters = new JButton("Preview All Parameters");
        // The dialog is created once, here. hasParametersToShow decides whether the button is
        // enabled, and each click calls create with the title and the given input selection.
        final WorkflowParameterDialog workflowParametersDialog = WorkflowConfigurationFacade.getInstance().createParameterDialog(manager, model, workflow, retrieval);
        final String title = "All parameters for " + workflow.getName();
        showAllParameters.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                workflowParametersDialog.create(title, algoInputSelection);
            }
        });
        
        if (!workflowParametersDialog.hasParametersToShow()) {
            showAllParameters.setEnabled(false);
            showAllParameters.setToolTipText("The workflow has no parameters to be shown.");
        }
        
        panel.addComponentGroupAbove("Workflow parameters", showAllParameters);
    }

    @Override
    public void setSaveOnly(boolean isSaveOnly) {
        // The requested value is ignored; save-only mode is always set.
        super.setSaveOnly(true);
    }
}
