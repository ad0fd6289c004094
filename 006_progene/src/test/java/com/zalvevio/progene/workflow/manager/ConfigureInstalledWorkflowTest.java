package com.zalvevio.progene.workflow.manager;

import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowElement;
import com.zalvevio.api.base.workflow.WorkflowIdClassification;
import com.zalvevio.api.clc.base.workflow.export.WorkflowExporterFactoryManager;
import com.zalvevio.api.clc.base.workflow.export.WorkflowInstallationData;
import com.zalvevio.api.clc.workflow.util.WorkflowBaseTool;
import com.zalvevio.api.clc.workflows.bean.WorkflowRole;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardModel;
import com.zalvevio.api.free.wizard.dynamic.ClcWizardStepModel;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.progene.base.algo.motif.MotifSearchParameters;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationFacade;
import com.zalvevio.api.progene.workflow.WorkflowConfigurationMode;
import com.zalvevio.api.base.util.CreateList;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflowElement;
import com.zalvevio.progene.workflow.editor.EditorTestSupport;
import com.zalvevio.progene.workflow.execution.WorkflowElementConfigurationAdapter;
import com.zalvevio.progene.workflow.manager.configure.WorkflowConfigurationStepModel;
import com.zalvevio.progene.workflow.util.WorkflowWorkbenchTool;
import com.zalvevio.progene.workflow.manager.configure.validation.WorkflowConfigurationValidations;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** "Configure..." of an installed workflow in Manage Workflows: the administrator sets an unlocked parameter. */
class ConfigureInstalledWorkflowTest {

    @Test
    void configuredValueIsKeptByTheInstalledWorkflow(@TempDir Path dir) throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        WorkbenchManager manager = launcher.getManager();
        EditableWorkflow workflow = EditorTestSupport.motifSearchWorkflow(manager);
        workflow.setName("Configured motifs");
        // The creator leaves the motif to the administrator.
        EditableWorkflowElement motifs = workflow.getWorkflowElements().get(0);
        Map<String, WorkflowRole> roles = new LinkedHashMap<>(motifs.getParametersByRole());
        roles.put("motif_search.motif", WorkflowRole.ADMINISTRATOR);
        motifs.setParametersByRole(roles);
        File cpw = dir.resolve("configured.cpw").toFile();
        WorkflowInstallationData data = new WorkflowInstallationData();
        data.setActionGroup(PublicActionGroupKeys.WORKFLOW_ACTIONGROUP_KEY);
        WorkflowExporterFactoryManager.getInstance().createExporter(workflow, data, cpw, manager, true).export();
        String id = WorkflowIdClassification.createWorkflowPluginIdFromSimpleId(workflow.getUniqueId());

        WorkbenchWorkflowManager before = (WorkbenchWorkflowManager) manager.getWorkflowManager();
        assertTrue(before.installWorkflow(cpw, NullActivity.INSTANCE, null).isSuccess());
        Workflow installed = before.getWorkflow(id);
        try {
            // The entry offers "Configure..." since a parameter is left to the administrator.
            assertTrue(before.requiresConfiguration(installed));
            // What "Configure..." runs up to the dialog (WorkflowConfigurationFacadeImpl.configureWorkflow).
            WorkflowWorkbenchTool.ensureParameterHaveLock(installed, manager);
            List<WorkflowElement> elements = CreateList.asConcatenationOf(installed.getWorkflowInputs(),
                    installed.getWorkflowElements(), installed.getWorkflowOutputs());
            ClcWizardModel wizard = WorkflowConfigurationFacade.getInstance()
                    .getConfigurationBuilder(elements, manager, WorkflowRole.ADMINISTRATOR)
                    .connections(installed.getWorkflowConnections())
                    .whenFinished(new WorkflowElementConfigurationAdapter(installed, manager))
                    .configurationMode(WorkflowConfigurationMode.EDIT)
                    .validateWith(WorkflowConfigurationValidations.newConfigurationValidation())
                    .getModel();
            // The wizard's steps, as the dialog walks them, with the motif typed in.
            ClcWizardStepModel step = wizard.start();
            boolean motifStep = false;
            while (true) {
                WorkflowConfigurationStepModel configuration = (WorkflowConfigurationStepModel) step;
                if (!WorkflowWorkbenchTool.isInputOrOutputAction(configuration.getElement())) {
                    new MotifSearchParameters(configuration.getParameters()).motifKey.put("GAATTC");
                    motifStep = true;
                }
                assertTrue(step.getView().commit());
                if (step.next() == null) {
                    break;
                }
                step = wizard.forward();
            }
            assertTrue(motifStep);
            // Each step's commit applies its values to the element; Finish saves the installed workflow.
            assertEquals("GAATTC", new MotifSearchParameters(WorkflowBaseTool.toAlgoParameters(installed.getWorkflowElements().iterator().next())).motifKey.get());
            assertTrue(wizard.isFinishable(wizard.getStepHistory()));
            wizard.finish();

            // The installed workflow keeps the value: a new start reads it from disk.
            WorkbenchWorkflowManager atStart = new WorkbenchWorkflowManager(manager);
            manager.setWorkflowManager(atStart);
            atStart.initAtStart();
            WorkflowElement loaded = atStart.getWorkflow(id).getWorkflowElements().iterator().next();
            assertEquals("GAATTC", new MotifSearchParameters(WorkflowBaseTool.toAlgoParameters(loaded)).motifKey.get());
            assertEquals(WorkflowRole.ADMINISTRATOR, loaded.getParametersByRole().get("motif_search.motif"));
        } finally {
            manager.setWorkflowManager(before);
            before.uninstallWorkflow(installed);
        }
    }
}
