/*
 * Checks what a new start reads back from the installed-workflow folder. Each test starts a
 * Launcher and installs a workflow or snippet through one WorkbenchWorkflowManager. It then builds
 * a second manager and calls initAtStart, or starts a second Launcher, and inspects what was
 * loaded. Tests that install into the shared workflow location undo it in finally blocks, putting
 * the original manager back and uninstalling. The damaged-file test depends on the folder's
 * listing order, and readFirst decides when enough damaged folders exist.
 */
package com.zalvevio.progene.workflow.manager;

import com.zalvevio.api.base.process.NullActivity;
import com.zalvevio.api.base.workflow.Workflow;
import com.zalvevio.api.free.actions.framework.ActionGroup;
import com.zalvevio.api.free.actions.framework.ClcAction;
import com.zalvevio.api.free.actions.publickeys.PublicActionGroupKeys;
import com.zalvevio.api.free.workbench.WorkbenchManager;
import com.zalvevio.api.free.workbench.WorkflowActionFacade;
import com.zalvevio.launcher.Launcher;
import com.zalvevio.progene.base.workflow.editor.EditableWorkflow;
import com.zalvevio.progene.workflow.editor.EditorTestSupport;
import com.zalvevio.api.clc.location.LocationManagerFactory;
import com.zalvevio.api.clc.workflow.util.WorkflowSerializer;
import com.zalvevio.api.clc.workflows.BaseInstalledWorkflow;
import com.zalvevio.api.clc.workflows.BaseWorkflow;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** Installed workflows are loaded again when the workbench starts, each with its action under "Installed Workflows". */
class InstalledWorkflowsAtStartTest {

    /**
     * Exports the motif search workflow to a .cpw, installs it, then swaps in a fresh manager.
     * That manager must bring the workflow back with its name, its single element, and an action
     * in the "Installed Workflows" group.
     */
    @Test
    void installedWorkflowIsLoadedAgainAtStart(@TempDir Path dir) throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        WorkbenchManager manager = launcher.getManager();
        EditableWorkflow workflow = EditorTestSupport.motifSearchWorkflow(manager);
        workflow.setName("Loaded at start");
        File cpw = dir.resolve("loaded.cpw").toFile();
        // exportInstaller returns the id that the installed workflow is later looked up by.
        String id = EditorTestSupport.exportInstaller(workflow, cpw, manager);

        WorkbenchWorkflowManager before = (WorkbenchWorkflowManager) manager.getWorkflowManager();
        assertTrue(before.installWorkflow(cpw, NullActivity.INSTANCE, null).isSuccess());
        // Taken before the swap so the finally block can uninstall it through the original
        // manager.
        Workflow installed = before.getWorkflow(id);
        try {
            // A new start reads the installed workflows from disk.
            WorkbenchWorkflowManager atStart = new WorkbenchWorkflowManager(manager);
            // The new manager is put in place before initAtStart runs, and the finally block puts
            // the original back.
            manager.setWorkflowManager(atStart);
            atStart.initAtStart();
            Workflow loaded = atStart.getWorkflow(id);
            assertNotNull(loaded);
            assertEquals("Loaded at start", loaded.getName());
            // The motif search workflow has exactly one element, so a count of 1 shows the
            // elements were read back as well as the name.
            assertEquals(1, loaded.getWorkflowElements().size());
            ClcAction action = WorkflowActionFacade.getInstance().getWorkbenchWorkflowAction(manager, loaded);
            assertEquals("Loaded at start", action.getName());
            ActionGroup installedWorkflows = manager.getActionManager().findActionGroup(PublicActionGroupKeys.WORKFLOW_ACTIONGROUP_KEY);
            assertEquals("Installed Workflows", installedWorkflows.getName());
            assertTrue(installedWorkflows.getContainedActionsDeep().contains(action));
        } finally {
            // Restores the original manager first, then uninstalls, so the workflow does not stay
            // installed for later tests.
            manager.setWorkflowManager(before);
            before.uninstallWorkflow(installed);
        }
    }

    /** A damaged installed workflow file is reported at start and skipped: the workflows scanned after it load, the start goes on. */
    @Test
    void damagedWorkflowIsSkippedAndTheOthersLoad(@TempDir Path dir) throws Exception {
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        WorkbenchManager manager = launcher.getManager();
        File cpw = dir.resolve("good.cpw").toFile();
        String id = EditorTestSupport.exportInstaller(EditorTestSupport.motifSearchWorkflow(manager), cpw, manager);
        WorkbenchWorkflowManager before = (WorkbenchWorkflowManager) manager.getWorkflowManager();
        assertTrue(before.installWorkflow(cpw, NullActivity.INSTANCE, null).isSuccess());
        Workflow installed = before.getWorkflow(id);
        // The scan follows the folder's own order: damaged workflows are added until one is read first.
        Path location = Paths.get(LocationManagerFactory.getInstance().getWorkflowLocation());
        File damaged = null;
        // readFirst is false while damaged is still null, so at least one folder is always
        // written. The loop stops once the first directory listed is a damaged one, or after 50
        // tries. If the good workflow's folder is listed first, another damagedN folder is added
        // and the check runs again.
        for (int i = 0; i < 50 && !readFirst(location, damaged); i++) {
            damaged = location.resolve("damaged" + i + "/workflow.clcwf").toFile();
            FileUtils.writeStringToFile(damaged, "not a workflow", StandardCharsets.UTF_8);
        }
        // System.err is swapped before the second Launcher is created, so the System.err passed to
        // its start is the capture stream.
        PrintStream err = System.err;
        ByteArrayOutputStream messages = new ByteArrayOutputStream();
        System.setErr(new PrintStream(messages, true, "UTF-8"));
        Launcher again = new Launcher();
        try {
            again.start(System.err);
        } finally {
            // Restored in finally so a failed start does not leave later output going into the
            // buffer.
            System.setErr(err);
            before.uninstallWorkflow(installed);
            // Deletes all 50 possible names, because the loop may have stopped earlier.
            // FileUtils.deleteDirectory returns quietly for folders that were never made.
            for (int i = 0; i < 50; i++) {
                FileUtils.deleteDirectory(location.resolve("damaged" + i).toFile());
            }
        }
        String atStart = messages.toString("UTF-8");
        // damaged holds the last file written, so these checks name that one entry.
        assertTrue(atStart.contains("Failed to load workflow " + damaged), atStart);
        assertTrue(atStart.contains("java.io.IOException: not a readable workflow file: " + damaged), atStart);
        // The absence of "could not start" shows the damaged entries did not end the start.
        assertFalse(atStart.contains("could not start"), atStart);
        // The lookup goes to the second launcher's manager, which was filled during its start,
        // before the cleanup ran.
        assertNotNull(again.getManager().getWorkflowManager().getWorkflow(id));
    }

    /** A snippet installed while the workflow folder did not exist yet is loaded again at the next start. */
    @Test
    void snippetInNewWorkflowFolderIsLoadedAgainAtStart(@TempDir Path dir) throws Exception {
        // The manager is built on a "workflows" path under the temp directory that the test never
        // creates, so installSnippet must cope with a missing folder.
        Launcher launcher = new Launcher();
        launcher.start(System.err);
        WorkbenchManager manager = launcher.getManager();
        Path folder = dir.resolve("workflows");
        WorkbenchWorkflowManager first = new WorkbenchWorkflowManager(manager, new WorkflowSerializer(), folder, WorkflowActionFacade.getInstance());
        EditableWorkflow selection = EditorTestSupport.motifSearchWorkflow(manager);
        BaseInstalledWorkflow snippet = new BaseInstalledWorkflow(new BaseWorkflow(new WorkflowSerializer().serialize(selection)), List.of());
        assertTrue(first.installSnippet(snippet).isSuccess());

        // A second manager on the same folder stands for the next start; it only sees the snippet
        // if the first one wrote it there.
        WorkbenchWorkflowManager atStart = new WorkbenchWorkflowManager(manager, new WorkflowSerializer(), folder, WorkflowActionFacade.getInstance());
        atStart.initAtStart();
        assertNotNull(atStart.getSnippet(snippet.getUniqueId()));
    }

    /**
     * Returns false until a damaged file exists. After that, it reports whether the first
     * directory the stream yields has a name starting with "damaged". When damaged is non-null, at
     * least that folder exists, so next() has an entry to return.
     */
    private static boolean readFirst(Path location, File damaged) throws IOException {
        try (DirectoryStream<Path> entries = Files.newDirectoryStream(location, Files::isDirectory)) {
            return damaged != null && entries.iterator().next().getFileName().toString().startsWith("damaged");
        }
    }
}
