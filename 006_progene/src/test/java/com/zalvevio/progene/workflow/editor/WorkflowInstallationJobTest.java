package com.zalvevio.progene.workflow.editor;

import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.base.workflow.WorkflowIdClassification;
import com.zalvevio.api.clc.base.workflow.export.WorkflowInstallationData;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.algorithm.AlgoAction;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowActionFacade;
import com.zalvevio.api.free.workbench.WorkflowInstallation;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.workflow.manager.WorkbenchWorkflowManager;
import org.junit.jupiter.api.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * "Installation..." in the editor (a .cpw installer, installed on this workbench) and "Manage Workflows"
 * (rename, uninstall, install from the .cpw).
 */
class WorkflowInstallationJobTest {

    private static Workflow waitForInstalled(WorkbenchManager manager, String id) throws InterruptedException {
        for (int i = 0; i < 200 && manager.getWorkflowManager().getWorkflow(id) == null; i++) {
            Thread.sleep(50);
        }
        return manager.getWorkflowManager().getWorkflow(id);
    }

    @Test
    void workflowIsInstalledManagedAndLoadedAgainAtStart() throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        WorkbenchManager manager = launcher.getManager();
        WorkbenchWorkflowManager workflows = (WorkbenchWorkflowManager) manager.getWorkflowManager();
        EditableWorkflow workflow = EditorTestSupport.motifSearchWorkflow(manager);
        workflow.setName("Motif pipeline");
        // Installed, the workflow is known by its plug-in id.
        String id = WorkflowIdClassification.createWorkflowPluginIdFromSimpleId(workflow.getUniqueId());
        Workflow installed = null;
        try {
            WorkflowInstallationData data = new WorkflowInstallationData();
            data.setWorkflowName("Motif pipeline");
            data.setVendor("Test lab");
            data.setActionGroup(PublicActionGroupKeys.WORKFLOW_ACTIONGROUP_KEY);
            WorkflowDirectInstaller installer = new WorkflowDirectInstaller(workflow, manager, data, null);

            // The installer file: workflow.properties and the workflow itself.
            File cpw = installer.getInstallationFile(workflow);
            assertTrue(cpw.getName().endsWith(".cpw"));
            List<String> entries = new ArrayList<>();
            Properties properties = new Properties();
            try (ZipFile zip = new ZipFile(cpw)) {
                for (ZipEntry each : java.util.Collections.list(zip.entries())) {
                    entries.add(each.getName());
                }
                properties.load(zip.getInputStream(zip.getEntry("workflow.properties")));
            }
            assertEquals(List.of("workflow.properties", "workflow.clcwf"), entries);
            assertEquals(id, properties.getProperty("id"));
            assertEquals("Test lab", properties.getProperty("vendor"));

            // "Install workflow on this Workbench": installed, with an action to run it.
            assertTrue(installer.installLocal(null));
            installed = waitForInstalled(manager, id);
            assertNotNull(installed);
            assertEquals("Motif pipeline", installed.getName());
            assertEquals(1, installed.getWorkflowElements().size());
            // The installation finishes in the background: its action follows the workflow.
            AlgoAction action = WorkflowActionFacade.getInstance().getWorkbenchWorkflowAction(manager, installed);
            for (int i = 0; i < 200 && action == null; i++) {
                Thread.sleep(50);
                action = WorkflowActionFacade.getInstance().getWorkbenchWorkflowAction(manager, installed);
            }
            assertEquals("Motif pipeline", action.getName());
            assertTrue(manager.getActionManager().findActionGroup(PublicActionGroupKeys.WORKFLOW_ACTIONGROUP_KEY).getContainedActionsDeep().contains(action));
            assertTrue(workflows.getWorkflows().contains(installed));

            // Manage Workflows: rename (the installed files follow).
            assertTrue(workflows.renameWorkflow(installed, "Motif search pipeline"));
            assertEquals("Motif search pipeline", installed.getName());

            // Uninstall, and install again from the .cpw file ("Install from File").
            workflows.uninstallWorkflow(installed);
            assertNull(workflows.getWorkflow(id));
            assertNull(WorkflowActionFacade.getInstance().getWorkbenchWorkflowAction(manager, installed));
            WorkflowInstallation fromFile = workflows.installWorkflow(cpw, NullActivity.INSTANCE, null);
            assertTrue(fromFile.isSuccess());
            installed = workflows.getWorkflow(id);
            assertEquals("Motif pipeline", installed.getName());
            assertTrue(workflows.installWorkflow(cpw, NullActivity.INSTANCE, null).isDuplicate());
        } finally {
            if (installed != null && workflows.getWorkflow(id) != null) {
                workflows.uninstallWorkflow(installed);
            }
        }
    }
}
