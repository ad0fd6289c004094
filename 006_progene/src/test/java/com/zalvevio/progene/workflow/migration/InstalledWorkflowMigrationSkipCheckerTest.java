/*
 * Checks the one-time notice about workflows installed by an earlier version. The test builds a
 * fake "0.9" installation folder under the product home and copies a workflow's installed folder
 * into it. It then uninstalls that workflow from the current installation and starts the program
 * twice while capturing System.err. The first start must name the workflow in the notice, and the
 * second must say nothing. The earlier folder is deleted both before the test and in finally.
 */
package com.zalvevio.progene.workflow.migration;

import com.zalvevio.api.base.framework.ProgramInfo;
import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.base.workflow.WorkflowIdClassification;
import com.zalvevio.api.clc.base.workflow.export.WorkflowExporterFactoryManager;
import com.zalvevio.api.clc.base.workflow.export.WorkflowInstallationData;
import com.zalvevio.api.clc.location.LocationManagerFactory;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.workflow.editor.EditorTestSupport;
import com.zalvevio.progene.workflow.manager.WorkbenchWorkflowManager;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Path;

import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** A workflow installed by an earlier version is named once, at the next start, in the "Transfer Installed Workflows" notice. */
class InstalledWorkflowMigrationSkipCheckerTest {

    @Test
    void workflowInstalledInEarlierVersionIsReportedOnceAtStart(@TempDir Path dir) throws Exception {
        // An earlier installation (0.9, below the running 1.0) with one workflow installed by the installer.
        File earlier = new File(ProgramInfo.getProductHomeDir(), "installations/" + ProgramInfo.getProductId() + "/0.9");
        // Cleared first so folders left by an earlier run cannot add other workflow names to the
        // notice.
        FileUtils.deleteDirectory(earlier);
        try {
            Launcher first = new Launcher();
            first.start(System.err);
            WorkbenchManager manager = first.getManager();
            EditableWorkflow workflow = EditorTestSupport.motifSearchWorkflow(manager);
            workflow.setName("Made in 0.9");
            File cpw = dir.resolve("old.cpw").toFile();
            WorkflowInstallationData data = new WorkflowInstallationData();
            // The installer is exported with the WORKFLOW_ACTIONGROUP_KEY action group.
            data.setActionGroup(PublicActionGroupKeys.WORKFLOW_ACTIONGROUP_KEY);
            WorkflowExporterFactoryManager.getInstance().createExporter(workflow, data, cpw, manager, true).export();
            WorkbenchWorkflowManager workflows = (WorkbenchWorkflowManager) manager.getWorkflowManager();
            assertTrue(workflows.installWorkflow(cpw, NullActivity.INSTANCE, null).isSuccess());
            // An installed workflow has its own folder, named by its unique id, in the workflow
            // location.
            File installed = new File(LocationManagerFactory.getInstance().getWorkflowLocation(), workflow.getUniqueId());
            // The copy puts the workflow under the earlier installation's "workflows" folder,
            // where the check at start looks for it.
            FileUtils.copyDirectory(installed, new File(earlier, "workflows/" + installed.getName()));
            // Removed from the current installation so that only the earlier one still holds it.
            // The plugin id is built from the simple unique id.
            workflows.uninstallWorkflow(workflows.getWorkflow(
                    WorkflowIdClassification.createWorkflowPluginIdFromSimpleId(workflow.getUniqueId())));

            // The notice lines are joined with the platform line separator, so the expected text
            // is built the same way.
            String notice = System.lineSeparator() + "The workflows are:" + System.lineSeparator() + "- Made in 0.9" + System.lineSeparator();
            String atStart = startAndCollectMessages();
            assertTrue(atStart.contains("[info] Transfer Installed Workflows: Attention: This message will only be shown once."), atStart);
            assertTrue(atStart.contains("installed in a previous version of the Workbench must be transferred"), atStart);
            assertTrue(atStart.contains(notice), atStart);
            // Reported once: the next start is quiet.
            assertFalse(startAndCollectMessages().contains("Transfer Installed Workflows"));
        } finally {
            FileUtils.deleteDirectory(earlier);
        }
    }

    /** Starts the program and returns what its headless dialogs print, once the event queue has run. */
    private static String startAndCollectMessages() throws Exception {
        // The original stream is passed to start while System.err goes to the buffer, so only
        // output written through System.err is collected.
        PrintStream err = System.err;
        ByteArrayOutputStream messages = new ByteArrayOutputStream();
        System.setErr(new PrintStream(messages, true, "UTF-8"));
        try {
            new Launcher().start(err);
            // An empty invokeAndWait returns once the events queued before it have run, including
            // any dialogs the start scheduled.
            SwingUtilities.invokeAndWait(() -> { });
        } finally {
            System.setErr(err);
        }
        // Decoded as UTF-8 to match the PrintStream that wrote the buffer.
        return messages.toString("UTF-8");
    }
}
